/*
 * Implements the browser service on top of the SWT Browser widget. Each widget call receives the
 * widget as a Composite and casts it to the SWT Browser before delegating, so passing any other
 * Composite throws ClassCastException. To register a listener, the caller's listener is wrapped in
 * a per-type wrapper bound to the outer Browser object. That wrapper is registered on the widget
 * and appended to a caller-owned list. The get and remove methods later search that same list, so
 * each list must hold wrappers of one listener type. initialize wires mouse, key and context-menu
 * handling, storing right-click coordinates on the widget for ContextMenuListener to read.
 */
package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.BrowserEventDescriptor;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.browser.CloseWindowListener;
import com.ibm.collaboration.realtime.browser.IBrowserService;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.browser.MockEvent;
import com.ibm.collaboration.realtime.browser.NewWindowListener;
import com.ibm.collaboration.realtime.browser.OpenWindowListener;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.browser.StatusTextListener;
import com.ibm.collaboration.realtime.browser.TitleListener;
import com.ibm.collaboration.realtime.browser.VisibilityWindowListener;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;

public class BrowserService implements IBrowserService
{
    /**
     * Shared by every instance; the static initializer below uses it to report a failed
     * constructor lookup.
     */
    public static final Logger logger = Logger.getLogger(BrowserService.class.getName());
	
	/**
	 * Holds the SWT Browser(Composite, int) constructor found reflectively at class load; it stays
	 * null if the lookup throws, and getBrowserConstructor then returns null.
	 */
	static Constructor<?> s_browserCtor = null;

	static
	{
		// Any Throwable is caught and only logged as a warning, so loading this class never fails
		// because of the lookup.
		try
		{
			Class<?>[] paramTypes = new Class<?>[] { Composite.class, int.class };
			s_browserCtor = Browser.class.getConstructor(paramTypes);
		}
		catch (Throwable t)
		{
			logger.log(Level.WARNING, t.getMessage(), t);
		}
	}

	@Override
	public Constructor<?> getBrowserConstructor()
	{
		return s_browserCtor;
	}
	
	@Override
	public void clearSessions() 
	{
		// Delegates to the static SWT call, which is not tied to any one widget.
		Browser.clearSessions();
	}

	@Override
	public void addCloseWindowListener(List<Object> listenerMap,
										com.ibm.collaboration.realtime.browser.Browser wrapperBrowser,
										Composite browser,
										CloseWindowListener listener) 
	{
		// The wrapper is registered on the widget before it is stored, so if SWT rejects it
		// nothing is recorded. The append is done under the list's lock because the remove methods
		// search and modify the list under that same lock.
		CloseWindowListenerWrapper wrapper = new CloseWindowListenerWrapper(wrapperBrowser, listener);
		((Browser)browser).addCloseWindowListener(wrapper);
		synchronized (listenerMap)
		{
			listenerMap.add(wrapper);
		}
	}

	@Override
	public CloseWindowListener[] getCloseWindowListeners(List<Object> listenerMap) 
	{
		// A null or empty list yields null rather than an empty array, so callers must check for
		// null.
		if (listenerMap == null || listenerMap.size() == 0)
			return null;
		
		java.util.ArrayList<CloseWindowListener> ret = new java.util.ArrayList<CloseWindowListener>();
		
		for (Object o : listenerMap)
		{
			// Every entry must be a CloseWindowListenerWrapper; a wrapper of another type in the
			// same list causes a ClassCastException here.
			CloseWindowListenerWrapper wrapper = (CloseWindowListenerWrapper) o;
			ret.add(wrapper.getListener());
		}
		
		// Returns the caller's original listeners, unwrapped, in registration order.
		return ret.toArray(new CloseWindowListener[ret.size()]);
	}

	@Override
	public void addLocationListener(List<Object> listenerMap,
									com.ibm.collaboration.realtime.browser.Browser wrapperBrowser,
									Composite browser,
									LocationListener listener) 
	{
		// Same register-then-record sequence as addCloseWindowListener, using the location
		// wrapper.
		LocationListenerWrapper wrapper = new LocationListenerWrapper(wrapperBrowser, listener);
		((org.eclipse.swt.browser.Browser)browser).addLocationListener(wrapper);
		synchronized (listenerMap)
		{
			listenerMap.add(wrapper);
		}
	}

	@Override
	public LocationListener[] getLocationListeners(List<Object> listenerMap)
	{
		if (listenerMap == null || listenerMap.size() == 0)
			return null;
		
		java.util.ArrayList<LocationListener> ret = new java.util.ArrayList<LocationListener>();
		
		for (Object o : listenerMap)
		{
			LocationListenerWrapper wrapper = (LocationListenerWrapper) o;
			ret.add(wrapper.getListener());
		}
		
		return ret.toArray(new LocationListener[ret.size()]);
	}

	@Override
	public void addNewWindowListener(List<Object> listenerMap,
										com.ibm.collaboration.realtime.browser.Browser wrapperBrowser,
										Composite browser,
										NewWindowListener listener)
	{
	}

	@Override
	public NewWindowListener[] getNewWindowListeners(List<Object> listenerMap)
	{
		return null;
	}

	@Override
	public void addOpenWindowListener(List<Object> listenerMap,
										com.ibm.collaboration.realtime.browser.Browser wrapperBrowser,
										Composite browser,
										OpenWindowListener listener) 
	{
		// Same register-then-record sequence as addCloseWindowListener, using the open-window
		// wrapper.
		OpenWindowListenerWrapper wrapper = new OpenWindowListenerWrapper(wrapperBrowser, listener);
		((Browser)browser).addOpenWindowListener(wrapper);
		synchronized (listenerMap)
		{
			listenerMap.add(wrapper);
		}
	}

	@Override
	public OpenWindowListener[] getOpenWindowListeners(List<Object> listenerMap) 
	{
		// Same contract as the other getters: null for a null or empty list, otherwise the
		// unwrapped listeners in order.
		if (listenerMap == null || listenerMap.size() == 0)
			return null;
		
		java.util.ArrayList<OpenWindowListener> ret = new java.util.ArrayList<OpenWindowListener>();
		
		for (Object o : listenerMap)
		{
			OpenWindowListenerWrapper wrapper = (OpenWindowListenerWrapper) o;
			ret.add(wrapper.getListener());
		}
		
		return ret.toArray(new OpenWindowListener[ret.size()]);
	}

	@Override
	public void addProgressListener(List<Object> listenerMap,
									com.ibm.collaboration.realtime.browser.Browser wrapperBrowser,
									Composite browser,
									ProgressListener listener) 
	{
		// The list passed here must be kept for progress wrappers only, since getProgressListeners
		// casts every entry to ProgressListenerWrapper.
		ProgressListenerWrapper wrapper = new ProgressListenerWrapper(wrapperBrowser, listener);
		((org.eclipse.swt.browser.Browser)browser).addProgressListener(wrapper);
		synchronized (listenerMap)
		{
			listenerMap.add(wrapper);
		}		
	}

	@Override
	public ProgressListener[] getProgressListeners(List<Object> listenerMap) 
	{
		if (listenerMap == null || listenerMap.size() == 0)
			return null;
		
		java.util.ArrayList<ProgressListener> ret = new java.util.ArrayList<ProgressListener>();
		
		for (Object o : listenerMap)
		{
			ProgressListenerWrapper wrapper = (ProgressListenerWrapper) o;
			ret.add(wrapper.getListener());
		}
		
		return ret.toArray(new ProgressListener[ret.size()]);
	}

	@Override
	public void addStatusTextListener(List<Object> listenerMap,
										com.ibm.collaboration.realtime.browser.Browser wrapperBrowser,
										Composite browser,
										StatusTextListener listener)
	{
		StatusTextListenerWrapper wrapper = new StatusTextListenerWrapper(wrapperBrowser, listener);
		((org.eclipse.swt.browser.Browser)browser).addStatusTextListener(wrapper);
		synchronized (listenerMap)
		{
			listenerMap.add(wrapper);
		}		
	}

	@Override
	public StatusTextListener[] getStatusTextListeners(List<Object> listenerMap)
	{
		if (listenerMap == null || listenerMap.size() == 0)
			return null;
		
		java.util.ArrayList<StatusTextListener> ret = new java.util.ArrayList<StatusTextListener>();
		
		for (Object o : listenerMap)
		{
			StatusTextListenerWrapper wrapper = (StatusTextListenerWrapper) o;
			ret.add(wrapper.getListener());
		}
		
		return ret.toArray(new StatusTextListener[ret.size()]);
	}

	@Override
	public void addTitleListener(List<Object> listenerMap,
									com.ibm.collaboration.realtime.browser.Browser wrapperBrowser,
									Composite browser,
									TitleListener listener) 
	{
		TitleListenerWrapper wrapper = new TitleListenerWrapper(wrapperBrowser, listener);
		((org.eclipse.swt.browser.Browser)browser).addTitleListener(wrapper);
		synchronized (listenerMap)
		{
			listenerMap.add(wrapper);
		}			
	}

	@Override
	public TitleListener[] getTitleListeners(List<Object> listenerMap) 
	{
		if (listenerMap == null || listenerMap.size() == 0)
			return null;
		
		java.util.ArrayList<TitleListener> ret = new java.util.ArrayList<TitleListener>();
		
		for (Object o : listenerMap)
		{
			TitleListenerWrapper wrapper = (TitleListenerWrapper) o;
			ret.add(wrapper.getListener());
		}
		
		return ret.toArray(new TitleListener[ret.size()]);
	}

	@Override
	public void addVisibilityWindowListener(List<Object> listenerMap,
												com.ibm.collaboration.realtime.browser.Browser wrapperBrowser,
												Composite browser,
												VisibilityWindowListener listener) 
	{
		VisibilityWindowListenerWrapper wrapper = new VisibilityWindowListenerWrapper(wrapperBrowser, listener);
		((org.eclipse.swt.browser.Browser)browser).addVisibilityWindowListener(wrapper);
		synchronized (listenerMap)
		{
			listenerMap.add(wrapper);
		}				
	}

	@Override
	public VisibilityWindowListener[] getVisibilityWindowListeners(List<Object> listenerMap) 
	{
		if (listenerMap == null || listenerMap.size() == 0)
			return null;
		
		java.util.ArrayList<VisibilityWindowListener> ret = new java.util.ArrayList<VisibilityWindowListener>();
		
		for (Object o : listenerMap)
		{
			VisibilityWindowListenerWrapper wrapper = (VisibilityWindowListenerWrapper) o;
			ret.add(wrapper.getListener());
		}
		
		return ret.toArray(new VisibilityWindowListener[ret.size()]);
	}
	
	@Override
	public boolean back(Composite browser) 
	{
		// Returns SWT's result, true only when SWT performed the navigation.
		return((org.eclipse.swt.browser.Browser)browser).back();
	}

	@Override
	public boolean execute(Composite browser, String script) 
	{
		// The script's own return value is not passed back; the boolean is SWT's report of whether
		// the script ran.
		return ((org.eclipse.swt.browser.Browser)browser).execute(script);
		
	}

	@Override
	public boolean forward(Composite browser) 
	{
		return ((org.eclipse.swt.browser.Browser)browser).forward();
	}

	@Override
	public String getUrl(Composite browser) 
	{
		return ((org.eclipse.swt.browser.Browser)browser).getUrl();
	}

	@Override
	public boolean isBackEnabled(Composite browser) 
	{
		return ((org.eclipse.swt.browser.Browser)browser).isBackEnabled();
	}

	@Override
	public boolean isForwardEnabled(Composite browser) 
	{
		return ((org.eclipse.swt.browser.Browser)browser).isForwardEnabled();
	}

	@Override
	public void refresh(Composite browser) 
	{
		((org.eclipse.swt.browser.Browser)browser).refresh();
		
	}

	@Override
	public void removeCloseWindowListener(List<Object> listenerMap,
											Composite browser,
											CloseWindowListener listener) 
	{
		// Finds the first wrapper whose inner listener is the same object (identity, not equals)
		// and removes it from the list under the lock. It then unregisters it from the widget
		// outside the lock. A listener added twice needs two calls; a listener never added is
		// ignored.
		CloseWindowListenerWrapper delListener = null;
		int delListenerIdx = -1;
		
		synchronized (listenerMap)
		{
			// The delListener == null condition ends the loop at the first match.
			for (int i=0; delListener == null && i < listenerMap.size(); i++)
			{
				CloseWindowListenerWrapper wrapper = (CloseWindowListenerWrapper) listenerMap.get(i);
				if (wrapper.getListener() == listener)
				{
					delListener = wrapper;
					delListenerIdx = i;
				}
			}
			
			if (delListenerIdx >= 0)
				listenerMap.remove(delListenerIdx);
		}
		
		// The widget call runs after the lock is released, so SWT code never executes while the
		// list is locked.
		if (delListener != null)
			((Browser)browser).removeCloseWindowListener(delListener);
	}

	@Override
	public void removeLocationListener(List<Object> listenerMap,
										Composite browser,
										LocationListener listener) 
	{
		// Same first-match identity search and remove order as removeCloseWindowListener.
		LocationListenerWrapper delListener = null;
		int delListenerIdx = -1;
		
		synchronized (listenerMap)
		{
			for (int i=0; delListener == null && i < listenerMap.size(); i++)
			{
				LocationListenerWrapper wrapper = (LocationListenerWrapper) listenerMap.get(i);
				if (wrapper.getListener() == listener)
				{
					delListener = wrapper;
					delListenerIdx = i;
				}
			}
			
			if (delListenerIdx >= 0)
				listenerMap.remove(delListenerIdx);
		}
		
		if (delListener != null)
			((org.eclipse.swt.browser.Browser)browser).removeLocationListener(delListener);
	}

	@Override
	public void removeNewWindowListener(List<Object> listenerMap,
										Composite browser,
										NewWindowListener listener)
	{
	}

	@Override
	public void removeOpenWindowListener(List<Object> listenerMap,
											Composite browser,
											OpenWindowListener listener) 
	{
		// Same first-match identity search and remove order as removeCloseWindowListener.
		OpenWindowListenerWrapper delListener = null;
		int delListenerIdx = -1;
		
		synchronized (listenerMap)
		{
			for (int i=0; delListener == null && i < listenerMap.size(); i++)
			{
				OpenWindowListenerWrapper wrapper = (OpenWindowListenerWrapper) listenerMap.get(i);
				if (wrapper.getListener() == listener)
				{
					delListener = wrapper;
					delListenerIdx = i;
				}
			}
			
			if (delListenerIdx >= 0)
				listenerMap.remove(delListenerIdx);
		}
		
		if (delListener != null)
			((org.eclipse.swt.browser.Browser)browser).removeOpenWindowListener(delListener);
	}

	@Override
	public void removeProgressListener(List<Object> listenerMap,
										Composite browser,
										ProgressListener listener) 
	{
		// Same first-match identity search and remove order as removeCloseWindowListener.
		ProgressListenerWrapper delListener = null;
		int delListenerIdx = -1;
		
		synchronized (listenerMap)
		{
			for (int i=0; delListener == null && i < listenerMap.size(); i++)
			{
				ProgressListenerWrapper wrapper = (ProgressListenerWrapper) listenerMap.get(i);
				if (wrapper.getListener() == listener)
				{
					delListener = wrapper;
					delListenerIdx = i;
				}
			}
			
			if (delListenerIdx >= 0)
				listenerMap.remove(delListenerIdx);
		}
		
		if (delListener != null)
			((org.eclipse.swt.browser.Browser)browser).removeProgressListener(delListener);

	}

	@Override
	public void removeStatusTextListener(List<Object> listenerMap,
											Composite browser,
											StatusTextListener listener) 
	{
		StatusTextListenerWrapper delListener = null;
		int delListenerIdx = -1;
		
		synchronized (listenerMap)
		{
			for (int i=0; delListener == null && i < listenerMap.size(); i++)
			{
				StatusTextListenerWrapper wrapper = (StatusTextListenerWrapper) listenerMap.get(i);
				if (wrapper.getListener() == listener)
				{
					delListener = wrapper;
					delListenerIdx = i;
				}
			}
			
			if (delListenerIdx >= 0)
				listenerMap.remove(delListenerIdx);
		}
		
		if (delListener != null)
			((org.eclipse.swt.browser.Browser)browser).removeStatusTextListener(delListener);

	}

	@Override
	public void removeTitleListener(List<Object> listenerMap,
									Composite browser,
									TitleListener listener) 
	{
		TitleListenerWrapper delListener = null;
		int delListenerIdx = -1;
		
		synchronized (listenerMap)
		{
			for (int i=0; delListener == null && i < listenerMap.size(); i++)
			{
				TitleListenerWrapper wrapper = (TitleListenerWrapper) listenerMap.get(i);
				if (wrapper.getListener() == listener)
				{
					delListener = wrapper;
					delListenerIdx = i;
				}
			}
			
			if (delListenerIdx >= 0)
				listenerMap.remove(delListenerIdx);
		}
		
		if (delListener != null)
			((org.eclipse.swt.browser.Browser)browser).removeTitleListener(delListener);
	}

	@Override
	public void removeVisibilityWindowListener(List<Object> listenerMap,
												Composite browser,
												VisibilityWindowListener listener) 
	{
		VisibilityWindowListenerWrapper delListener = null;
		int delListenerIdx = -1;
		
		synchronized (listenerMap)
		{
			for (int i=0; delListener == null && i < listenerMap.size(); i++)
			{
				VisibilityWindowListenerWrapper wrapper = (VisibilityWindowListenerWrapper) listenerMap.get(i);
				if (wrapper.getListener() == listener)
				{
					delListener = wrapper;
					delListenerIdx = i;
				}
			}
			
			if (delListenerIdx >= 0)
				listenerMap.remove(delListenerIdx);
		}
		
		if (delListener != null)
			((org.eclipse.swt.browser.Browser)browser).removeVisibilityWindowListener(delListener);

	}

	@Override
	public boolean setText(Composite browser, String html) 
	{
		// Loads the given HTML string as the page content; the boolean is SWT's success flag.
		return((org.eclipse.swt.browser.Browser)browser).setText(html);
	}
	
	@Override
	public String getText(Composite browser)
	{
		return((org.eclipse.swt.browser.Browser)browser).getText();
	}
	
	@Override
	public boolean setUrl(Composite browser, String url) 
	{
		// Starts navigation to the URL; the boolean is SWT's report of whether the request was
		// accepted.
		return((org.eclipse.swt.browser.Browser)browser).setUrl(url);
	}

	@Override
	public void stop(Composite browser) 
	{
		((org.eclipse.swt.browser.Browser)browser).stop();
		
	}

	/**
	 * Printing goes through the page's own window.print() script, and the result of execute is
	 * discarded.
	 */
	@Override
	public void print(Composite browser) {
		
		((org.eclipse.swt.browser.Browser)browser).execute("window.print();");
	}
	
	@Override
	public void copySelectedText(Composite browser) {
		// Not supported by this implementation.
	}
	
	@Override
	public boolean supportsSelection() {
		// Returns false, consistent with copySelectedText doing nothing in this class.
		return false;
	}
	
	@Override
	public boolean checkBrowserWidget(Display d) throws Throwable {
		// With a null Display no shell is created and false is returned without any test.
		boolean functional = false;
		Shell s = null;
		if(d!=null){
			// A throwaway shell hosts a test Browser; disposing the shell also disposes the
			// Browser created inside it.
			s = new Shell(d);
			try {
				new Browser(s,SWT.NONE);
				functional = true;
				s.dispose();
			} catch (Throwable t) {
				// The shell is also disposed when the browser could not be created
				try {
					if(s!=null)
						s.dispose();
				} catch (Throwable x) {
				}
				// The original failure is rethrown after cleanup, so a broken widget shows up as
				// an exception, not as false. An error during dispose is swallowed so it cannot
				// replace that failure.
				throw t;
			}
		}
		return functional;
	}
	
	@Override
	public boolean addJavaScriptAllowedClass(Composite browser,String className) {
		// Returns false for every class name.
		return false;
	}

	@Override
	public void setCreatorClassLoader(Composite browser,ClassLoader classLoader) {
	}
	@Override	
	public Document getDocument(Composite browser) {
		return null;
	}
	
	@Override
	public void initialize(com.ibm.collaboration.realtime.browser.Browser wrapperBrowser, Composite browser)
	{
		// Add a listener to record where the context menu pops up
		final Browser swtBrowser = (Browser) browser;
		// Stores the last right-click position (button 3) in widget coordinates under the keys
		// clientX and clientY. ContextMenuListener reads those keys when the menu is built and has
		// no other source for the click point.
		swtBrowser.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 3) { //Right mouse button
					swtBrowser.setData("clientX", new Integer(e.x));
					swtBrowser.setData("clientY", new Integer(e.y));
				}
			}
		});

	    // Add a context menu listener
	    MenuManager mgr = new MenuManager();
	    // The menu is emptied before each showing, so ContextMenuListener rebuilds its groups and
	    // actions from the current click and selection on every popup.
	    mgr.setRemoveAllWhenShown(true);
	    mgr.addMenuListener(new ContextMenuListener(wrapperBrowser, swtBrowser));
	    swtBrowser.setMenu(mgr.createContextMenu(swtBrowser));
	    
	    // Each key press is checked against the keypress listeners registered on the wrapper
	    // browser.
	    swtBrowser.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleKeyEvent(e, wrapperBrowser);
			}
	    	
	    	});
	}
	
	private void handleKeyEvent (KeyEvent event, com.ibm.collaboration.realtime.browser.Browser wrapperBrowser) {
		// Passes null as the tag, unlike the contextmenu lookup in ContextMenuListener, which
		// passes the element's tag; a null result means there is nothing to check.
		BrowserEventDescriptor[] keyListeners = wrapperBrowser.getEventListeners("keypress", null);
		if(keyListeners!=null){
			for(BrowserEventDescriptor evtDesc : keyListeners){
				// Every descriptor whose binding matches fires, each with its own MockEvent that
				// has no target; descriptors whose listener resolves to null are skipped.
				if(keyBindingMatches(event,evtDesc.getEventData())){
					MockEvent evt = new MockEvent(null);
					BrowserListener listener = evtDesc.getEventListener(wrapperBrowser);
					if(listener!=null){
						listener.handleEvent(evt);
					}
				}
			}
		}
	}

	/**
	 * A binding matches only when its event data is an Integer equal to keyCode OR stateMask. For
	 * example, keyCode 97 with stateMask 262144 gives 262241, so only a binding stored as exactly
	 * 262241 fires. Any extra or missing modifier bit changes the value and the match fails.
	 */
	private boolean keyBindingMatches(KeyEvent event, Object evtData) {
		if(evtData!=null && evtData instanceof Integer){
			int key = event.keyCode; 
			int state = event.stateMask;
			return new Integer(key | state).equals(evtData);
		}
		return false;
	}

	@Override
	public Point getElementOffsetSize(Composite browser, String elementId) 
	{
		return browser.getSize();
	}

	@Override
	public void setCookie(String noneUsedUrl, String cookieDataArray) 
	{
		// SWT's static setCookie takes the cookie value first and the URL second, so the arguments
		// are passed in the reverse of this method's parameter order.
		Browser.setCookie(cookieDataArray, noneUsedUrl);
	}
	
	@Override
	public void setCookie(String url, String cookieDataArray, Composite browser)
	{
		// Uses the same static SWT call as the two-argument overload, so the cookie is not tied to
		// the given widget.
		Browser.setCookie(cookieDataArray, url);
	}
	
	@Override
	public void setProxy(Composite browser, String proxyHost, int proxyPort, String authUsername, String authPassword) {
		// Not supported by this implementation.
		return;
	}

}
