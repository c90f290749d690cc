/*
 * Implements the browser service on a DOMBrowser widget, which methods receive as a Composite and
 * cast to DOMBrowser. Listener registration wraps each application listener, registers the wrapper
 * on the widget and stores it in a caller-owned list; the get and remove methods later search that
 * list by identity. When setText or setUrl runs for a widget whose parent is a Browser, initialize
 * arms a one-shot document-complete hook. That hook moves a per-browser set of capture-phase DOM
 * listeners onto the newly loaded document. Those listeners forward mouse, key, scroll, click and
 * context-menu events to descriptors looked up on the wrapper Browser, build context menus, route
 * link clicks, and post a message when a transcript element is scrolled to the top. Two maps keyed
 * by wrapper Browser hold this per-browser state and are cleared when that browser is disposed.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserEventDescriptor;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.browser.CloseWindowListener;
import com.ibm.collaboration.realtime.browser.IBrowserService2;
import com.ibm.collaboration.realtime.browser.LocationEvent;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.browser.NewWindowListener;
import com.ibm.collaboration.realtime.browser.OpenWindowListener;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.browser.StatusTextListener;
import com.ibm.collaboration.realtime.browser.TitleListener;
import com.ibm.collaboration.realtime.browser.VisibilityWindowListener;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.rcp.dombrowser.browser.BrowserProxyInfo;
import com.ibm.rcp.dombrowser.browser.DOMBrowser;
import com.ibm.rcp.dombrowser.browser.DocumentCompleteEvent;
import com.ibm.rcp.dombrowser.browser.DocumentCompleteListener;
import com.ibm.rcp.dombrowser.dom.events.JKeyEvent;
import com.ibm.rcp.dombrowser.dom.events.JMouseEvent;
import com.ibm.rcp.dombrowser.dom.html.JHTMLAnchorElement;
import com.ibm.rcp.dombrowser.dom.html.JHTMLDocument;
import com.ibm.rcp.dombrowser.dom.html.JHTMLElement;
import com.ibm.rcp.dombrowser.dom.html.JHTMLImageElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLElement;

/**
 * Besides the shared context MenuManager, the only per-instance state is the two maps keyed by
 * wrapper Browser. Methods that cast the widget without an instanceof check throw
 * ClassCastException for any Composite that is not a DOMBrowser.
 */
public class BrowserService implements IBrowserService2 {
	/**
	 * Set once by the static initializer; stays null if the constructor lookup fails, in which
	 * case getBrowserConstructor returns null.
	 */
	static Constructor<?> s_browserCtor = null;
	private static final Logger logger = Logger.getLogger(BrowserService.class
			.getPackage().getName());
	/**
	 * Class and method are resolved reflectively in preloadBrowser, so this class has no
	 * compile-time dependency on the preload class.
	 */
	private static final String XUL_NATIVE_PRELOAD_CLASS = "com.ibm.rcp.dombrowser.browser.XulrunnerNativePreLoad"; //$NON-NLS-1$
	private static final String XUL_NATIVE_PRELOAD_LOAD_METHOD = "load"; //$NON-NLS-1$
	
	static {
		// Looks up the public DOMBrowser(Composite, int) constructor. Any Throwable, including
		// linkage errors, is logged as a warning instead of failing class initialization.
		try {
			Class<?>[] _ctorParms = new Class<?>[] { Composite.class,
					Integer.TYPE };
			s_browserCtor = DOMBrowser.class.getConstructor(_ctorParms);
		} catch (Throwable ex) {
			logger.log(Level.WARNING, ex.getMessage(),ex);
		}
	}

	/**
	 * Get constructor used for creating browser widget. This constructor has
	 * parameters of type Composite, int.
	 */
	public Constructor<?> getBrowserConstructor() {
		return s_browserCtor;
	}

	/**
	 * Clear all session data.
	 */
	public void clearSessions() {
		DOMBrowser.clearSessions();
	}

	/**
	 * Add close window listener
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * 
	 * @param browser
	 *            - wrapper browser
	 * @param realBrowser
	 *            - real browser
	 */
	public void addCloseWindowListener(List<Object> listenerList, Browser browser,
			Composite realBrowser, CloseWindowListener listener) {
		// The widget sees the wrapper, not the caller's listener. The same wrapper object is
		// stored in listenerList so the matching remove method can find it and unregister it from
		// the widget.
		CloseWindowListenerWrapper wrapper = new CloseWindowListenerWrapper(browser,
				listener);
		
			((DOMBrowser)realBrowser).addCloseWindowListener(wrapper);
		
		
		// Locks on the caller's list itself. The remove methods lock the same object, so an
		// addition never interleaves with a search-and-remove.
		synchronized (listenerList) {
			listenerList.add(wrapper);
		}
		
	}

	/**
	 * Get close window listeners
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * 
	 * @return array of close window listeners registered with real browser
	 */
	public CloseWindowListener[] getCloseWindowListeners(List<Object> listenerList) {
		// A null or empty list yields null rather than an empty array, so callers must check for
		// null.
		if (listenerList == null || listenerList.size() == 0) {
			return null;
		} else {
			List<CloseWindowListener> list = new ArrayList<CloseWindowListener>();
			// Unchecked cast: every element must be a CloseWindowListenerWrapper, as
			// addCloseWindowListener stores. Any other element causes a ClassCastException here.
			// The returned array keeps registration order.
			for (CloseWindowListenerWrapper wrapper : (List<CloseWindowListenerWrapper>) (List) listenerList) {
				list.add(wrapper.getListener());
			}
			CloseWindowListener[] rc = new CloseWindowListener[list.size()];
			return list.toArray(rc);
		}
	}

	/**
	 * Add location listener
	 */
	public void addLocationListener(List listenerList, Browser browser,
			Composite realBrowser, LocationListener listener) {
		// Same wrap, register and record sequence as the other add methods, plus the map entry
		// below.
		LocationListenerWrapper wrapper = new LocationListenerWrapper(browser,
				listener);
		
			((DOMBrowser)realBrowser).addLocationListener(wrapper);
		
		
		synchronized (listenerList) {
			listenerList.add(wrapper);
		}
		// Stores the caller's list object itself, not a copy. Later additions and removals through
		// it are therefore seen by ClickListener when it notifies location listeners. The entry is
		// dropped on disposal only if initialize's hook has fired for this browser.
		browserToLocationListeners.put(browser, listenerList);
	}

	/**
	 * Get location listeners
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * 
	 * @return array of location listeners registered with real browser
	 */
	public LocationListener[] getLocationListeners(List<Object> listenerList) {
		// Same unwrapping as for close window listeners: null for empty input, and wrapper order
		// preserved.
		if (listenerList == null || listenerList.size() == 0) {
			return null;
		} else {
			List<LocationListener> list = new ArrayList<LocationListener>();
			for (LocationListenerWrapper wrapper : (List<LocationListenerWrapper>) (List) listenerList) {
				list.add(wrapper.getListener());
			}
			LocationListener[] rc = new LocationListener[list.size()];
			return list.toArray(rc);
		}
	}

	/**
	 * Open new window listener is not supported by XULRunner.
	 */
	public void addNewWindowListener(List<Object> listenerList, Browser browser,
			Composite realBrowser, NewWindowListener listener) {
	}

	/**
	 * Get new window listeners. Returns null as XULRunner does not support
	 * new window listeners.
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * 
	 * @return always return null.
	 */
	public NewWindowListener[] getNewWindowListeners(List<Object> listenerList) {
		return null;
	}

	/**
	 * Add open window listener
	 */
	public void addOpenWindowListener(List<Object> listenerList, Browser browser,
			Composite realBrowser, OpenWindowListener listener) {
		// The wrapper is registered with the widget before it enters the list, matching the other
		// add methods.
		OpenWindowListenerWrapper wrapper = new OpenWindowListenerWrapper(browser,
				listener);
		
		
			((DOMBrowser)realBrowser).addOpenWindowListener(wrapper);
		
		
		synchronized (listenerList) {
			listenerList.add(wrapper);
		}
	}

	/**
	 * Get open window listeners
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * 
	 * @return array of open window listeners registered with real browser
	 */
	public OpenWindowListener[] getOpenWindowListeners(List<Object> listenerList) {
		// Elements must all be OpenWindowListenerWrapper instances, or the cast in the loop
		// throws.
		if (listenerList == null || listenerList.size() == 0) {
			return null;
		} else {
			List<OpenWindowListener> list = new ArrayList<OpenWindowListener>();
			for (OpenWindowListenerWrapper wrapper : (List<OpenWindowListenerWrapper>) (List) listenerList) {
				list.add(wrapper.getListener());
			}
			OpenWindowListener[] rc = new OpenWindowListener[list.size()];
			return list.toArray(rc);
		}
	}

	/**
	 * Add progress listener
	 */
	public void addProgressListener(List<Object> listenerList, Browser browser,
			Composite realBrowser, ProgressListener listener) {
		// Wrapper registered on the widget first, then recorded under the list's lock.
		ProgressListenerWrapper wrapper = new ProgressListenerWrapper(browser,
				listener);
		
			((DOMBrowser)realBrowser).addProgressListener(wrapper);
		
		
		synchronized (listenerList) {
			listenerList.add(wrapper);
		}
	}

	/**
	 * Get progress listeners
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * 
	 * @return array of progress listeners registered with real browser
	 */
	public ProgressListener[] getProgressListeners(List<Object> listenerList) {
		// Returns null, not an empty array, when nothing is registered.
		if (listenerList == null || listenerList.size() == 0) {
			return null;
		} else {
			List<ProgressListener> list = new ArrayList<ProgressListener>();
			for (ProgressListenerWrapper wrapper : (List<ProgressListenerWrapper>) (List) listenerList) {
				list.add(wrapper.getListener());
			}
			ProgressListener[] rc = new ProgressListener[list.size()];
			return list.toArray(rc);
		}
	}

	/**
	 * Add status text listener
	 */
	public void addStatusTextListener(List<Object> listenerList, Browser browser,
			Composite realBrowser, StatusTextListener listener) {
		// Same pattern as the other add methods; the wrapper is the object later matched on
		// removal.
		StatusTextListenerWrapper wrapper = new StatusTextListenerWrapper(browser,
				listener);
		
			((DOMBrowser)realBrowser).addStatusTextListener(wrapper);
		
		
		synchronized (listenerList) {
			listenerList.add(wrapper);
		}
	}

	/**
	 * Get status text listeners
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * 
	 * @return array of status text listeners registered with real browser
	 */
	public StatusTextListener[] getStatusTextListeners(List<Object> listenerList) {
		// Null for a null or empty list; otherwise the unwrapped listeners in registration order.
		if (listenerList == null || listenerList.size() == 0) {
			return null;
		} else {
			List<StatusTextListener> list = new ArrayList<StatusTextListener>();
			for (StatusTextListenerWrapper wrapper : (List<StatusTextListenerWrapper>) (List) listenerList) {
				list.add(wrapper.getListener());
			}
			StatusTextListener[] rc = new StatusTextListener[list.size()];
			return list.toArray(rc);
		}
	}

	/**
	 * Add title listener
	 */
	public void addTitleListener(List<Object> listenerList, Browser browser,
			Composite realBrowser, TitleListener listener) {
		// Wrapper goes to the widget and to the caller's list, which must later be passed to
		// removeTitleListener.
		TitleListenerWrapper wrapper = new TitleListenerWrapper(browser, listener);
		
			((DOMBrowser)realBrowser).addTitleListener(wrapper);
		
		
		synchronized (listenerList) {
			listenerList.add(wrapper);
		}
	}

	/**
	 * Get title listeners
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * 
	 * @return array of title listeners registered with real browser
	 */
	public TitleListener[] getTitleListeners(List<Object> listenerList) {
		// Elements must all be TitleListenerWrapper instances.
		if (listenerList == null || listenerList.size() == 0) {
			return null;
		} else {
			List<TitleListener> list = new ArrayList<TitleListener>();
			for (TitleListenerWrapper wrapper : (List<TitleListenerWrapper>) (List) listenerList) {
				list.add(wrapper.getListener());
			}
			TitleListener[] rc = new TitleListener[list.size()];
			return list.toArray(rc);
		}
	}

	/**
	 * Add visibility window listener
	 */
	public void addVisibilityWindowListener(List<Object> listenerList,
			Browser browser, Composite realBrowser, VisibilityWindowListener listener) {
		// Wrapper goes to the widget and to the caller's list, as in the other add methods.
		VisibilityWindowListenerWrapper wrapper = new VisibilityWindowListenerWrapper(
				browser, listener);
		
			((DOMBrowser)realBrowser).addVisibilityWindowListener(wrapper);
		
		
		synchronized (listenerList) {
			listenerList.add(wrapper);
		}
	}

	/**
	 * Get visibility window listeners
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * 
	 * @return array of visibility window listeners registered with real browser
	 */
	public VisibilityWindowListener[] getVisibilityWindowListeners(
			List<Object> listenerList) {
		// Same null-for-empty contract as the other getters.
		if (listenerList == null || listenerList.size() == 0) {
			return null;
		} else {
			List<VisibilityWindowListener> list = new ArrayList<VisibilityWindowListener>();
			for (VisibilityWindowListenerWrapper wrapper : (List<VisibilityWindowListenerWrapper>) (List) listenerList) {
				list.add(wrapper.getListener());
			}
			VisibilityWindowListener[] rc = new VisibilityWindowListener[list.size()];
			return list.toArray(rc);
		}
	}

	/**
	 * Navigate to previous url in history.
	 * 
	 * @return true if operation was successful. Returns false if there are no
	 *         url in history.
	 */
	public boolean back(Composite realBrowser) {
		return ((DOMBrowser)realBrowser).back();
	
	
}

	/**
	 * @param code
	 *            - JavaScript to execute
	 * 
	 * @return true if js execution was successful.
	 */
	public boolean execute(Composite realBrowser, String code) {
		return (((DOMBrowser)realBrowser).execute(code));
	
	
	}

	/**
	 * Navigate to next url in history.
	 * 
	 * @return true if operation was successful. Returns false if there are no
	 *         url in history.
	 */
	public boolean forward(Composite realBrowser) {
		return (((DOMBrowser)realBrowser).forward());
	
	
	}

	/**
	 * Retrieve URL of currently displayed document.
	 * 
	 * @return URL string
	 */
	public String getUrl(Composite realBrowser) {
		return (((DOMBrowser)realBrowser).getUrl());
	
	
}

	/**
	 * Check if back navigation is enabled
	 * 
	 * @return true if enabled
	 */
	public boolean isBackEnabled(Composite realBrowser) {
		return (((DOMBrowser)realBrowser).isBackEnabled());
	
	
	}

	/**
	 * Check if forward navigation is enabled
	 * 
	 * @return true if enabled
	 */
	public boolean isForwardEnabled(Composite realBrowser) {
		return (((DOMBrowser)realBrowser).isForwardEnabled());
	
	
	}

	/**
	 * Refresh the currently displayed document.
	 */
	public void refresh(Composite realBrowser) {
		((DOMBrowser)realBrowser).refresh();
	
	
}

	/**
	 * remove close window listener
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * @param realBrowser
	 *            - real browser
	 * @param listener
	 *            - close window listener to be removed.
	 */
	public void removeCloseWindowListener(List<Object> listenerList,
			Composite realBrowser, CloseWindowListener listener) {
		// Matches by identity (==), not equals. The loop stops at the first match, so if the same
		// listener was added twice, each call removes only its earliest wrapper.
		CloseWindowListenerWrapper wrapper = null;
		int index = -1;
		synchronized (listenerList) {
			
			for (int i = 0; wrapper == null && i < listenerList.size(); i++) {
				CloseWindowListenerWrapper w = (CloseWindowListenerWrapper) listenerList
						.get(i);
				if (w.getListener() == listener) {
					wrapper = w;
					index = i;
				}
			}
			// The list entry is removed inside the lock, but the widget unregistration happens
			// after the lock is released. A listener that was never added leaves both the list and
			// the widget untouched.
			if (index >= 0) {
				listenerList.remove(index);
			}
		}
		if (wrapper != null) {
			
				((DOMBrowser)realBrowser).removeCloseWindowListener(wrapper);
			
			
		}
	}

	/**
	 * remove location listener
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * @param realBrowser
	 *            - real browser
	 * @param listener
	 *            - location listener to be removed.
	 */
	public void removeLocationListener(List<Object> listenerList,
			Composite realBrowser, LocationListener listener) {
		// Identity search as in removeCloseWindowListener. Because the map in
		// browserToLocationListeners holds this same list, removal here also stops ClickListener
		// from notifying the listener.
		LocationListenerWrapper wrapper = null;
		int index = -1;
		synchronized (listenerList) {
			
			for (int i = 0; wrapper == null && i < listenerList.size(); i++) {
				LocationListenerWrapper w = (LocationListenerWrapper) listenerList.get(i);
				if (w.getListener() == listener) {
					wrapper = w;
					index = i;
				}
			}
			if (index >= 0) {
				listenerList.remove(index);
			}
		}
		if (wrapper != null) {
			
				((DOMBrowser)realBrowser).removeLocationListener(wrapper);
			
			
		}
	}

	/**
	 * Open new window listener is not supported by XULRunner.
	 * 
	 * @param listenerList
	 *            - Not used. For implementation specific use.
	 * @param realBrowser
	 *            - real browser
	 * @param listener
	 *            - new window listener to be removed.
	 */
	public void removeNewWindowListener(List<Object> listenerList,
			Composite realBrowser, NewWindowListener listener) {
	}

	/**
	 * remove open window listener
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * @param realBrowser
	 *            - real browser
	 * @param listener
	 *            - open window listener to be removed.
	 */
	public void removeOpenWindowListener(List<Object> listenerList,
			Composite realBrowser, OpenWindowListener listener) {
		// First identity match only; list removal under the lock, widget removal outside it.
		OpenWindowListenerWrapper wrapper = null;
		int index = -1;
		synchronized (listenerList) {
			
			for (int i = 0; wrapper == null && i < listenerList.size(); i++) {
				OpenWindowListenerWrapper w = (OpenWindowListenerWrapper) listenerList.get(i);
				if (w.getListener() == listener) {
					wrapper = w;
					index = i;
				}
			}
			if (index >= 0) {
				listenerList.remove(index);
			}
		}
		if (wrapper != null) {
			
				((DOMBrowser)realBrowser).removeOpenWindowListener(wrapper);
			
			
		}
	}

	/**
	 * remove progress listener
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * @param realBrowser
	 *            - real browser
	 * @param listener
	 *            - progress listener to be removed.
	 */
	public void removeProgressListener(List<Object> listenerList,
			Composite realBrowser, ProgressListener listener) {
		// First identity match only; list removal under the lock, widget removal outside it.
		ProgressListenerWrapper wrapper = null;
		int index = -1;
		synchronized (listenerList) {
			
			for (int i = 0; wrapper == null && i < listenerList.size(); i++) {
				ProgressListenerWrapper w = (ProgressListenerWrapper) listenerList.get(i);
				if (w.getListener() == listener) {
					wrapper = w;
					index = i;
				}
			}
			if (index >= 0) {
				listenerList.remove(index);
			}
		}
		if (wrapper != null) {
			
				((DOMBrowser)realBrowser).removeProgressListener(wrapper);
			
			
		}
	}

	/**
	 * remove status text listener
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * @param realBrowser
	 *            - real browser
	 * @param listener
	 *            - status text listener to be removed.
	 */
	public void removeStatusTextListener(List<Object> listenerList,
			Composite realBrowser, StatusTextListener listener) {
		// First identity match only; list removal under the lock, widget removal outside it.
		StatusTextListenerWrapper wrapper = null;
		int index = -1;
		synchronized (listenerList) {
			
			for (int i = 0; wrapper == null && i < listenerList.size(); i++) {
				StatusTextListenerWrapper w = (StatusTextListenerWrapper) listenerList
						.get(i);
				if (w.getListener() == listener) {
					wrapper = w;
					index = i;
				}
			}
			if (index >= 0) {
				listenerList.remove(index);
			}
		}
		if (wrapper != null) {
			
				((DOMBrowser)realBrowser).removeStatusTextListener(wrapper);
			
			
		}
	}

	/**
	 * remove title listener
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * @param realBrowser
	 *            - real browser
	 * @param listener
	 *            - title listener to be removed.
	 */
	public void removeTitleListener(List<Object> listenerList,
			Composite realBrowser, TitleListener listener) {
		// First identity match only; list removal under the lock, widget removal outside it.
		TitleListenerWrapper wrapper = null;
		int index = -1;
		synchronized (listenerList) {
			
			for (int i = 0; wrapper == null && i < listenerList.size(); i++) {
				TitleListenerWrapper w = (TitleListenerWrapper) listenerList.get(i);
				if (w.getListener() == listener) {
					wrapper = w;
					index = i;
				}
			}
			if (index >= 0) {
				listenerList.remove(index);
			}
		}
		if (wrapper != null) {
			
				((DOMBrowser)realBrowser).removeTitleListener(wrapper);
			
			
		}
	}

	/**
	 * remove visibility window listener
	 * 
	 * @param listenerList
	 *            - listeners registered with wrapper browser
	 * @param realBrowser
	 *            - real browser
	 * @param listener
	 *            - visibility listener to be removed.
	 */
	public void removeVisibilityWindowListener(List<Object> listenerList,
			Composite realBrowser, VisibilityWindowListener listener) {
		// First identity match only; list removal under the lock, widget removal outside it.
		VisibilityWindowListenerWrapper wrapper = null;
		int index = -1;
		synchronized (listenerList) {
			
			for (int i = 0; wrapper == null && i < listenerList.size(); i++) {
				VisibilityWindowListenerWrapper w = (VisibilityWindowListenerWrapper) listenerList
						.get(i);
				if (w.getListener() == listener) {
					wrapper = w;
					index = i;
				}
			}
			if (index >= 0) {
				listenerList.remove(index);
			}
		}
		if (wrapper != null) {
			
				((DOMBrowser)realBrowser).removeVisibilityWindowListener(wrapper);
			
			
		}
	}

	/**
	 * Set HTML text to display
	 * 
	 * @return true if successful
	 */
	public boolean setText(Composite realBrowser, String text) {
		
		// Arms the document-complete hook before loading, so it is already in place when the new
		// document finishes. Each call adds another one-shot hook. A widget whose parent is not a
		// Browser gets no DOM event forwarding.
		if (realBrowser.getParent() instanceof Browser) {
			initialize((Browser) realBrowser.getParent(), realBrowser);
		}
		
		return (((DOMBrowser)realBrowser).setText(text));
	
	
}

	/**
	 * Get HTML representation of currently displayed document.
	 */
	public String getText(Composite realBrowser) {
		return (((DOMBrowser)realBrowser).getText());
	
	
}

	/**
	 * Navigate to given URL.
	 * 
	 * @return true if successful
	 */
	public boolean setUrl(Composite realBrowser, String url) {
		
		// Same hook arming as setText, done before navigation starts.
		if (realBrowser.getParent() instanceof Browser) {
			initialize((Browser) realBrowser.getParent(), realBrowser);
		}
		
		return (((DOMBrowser)realBrowser).setUrl(url));	
	
}

	/**
	 * Stop loading currently displayed document.
	 */
	public void stop(Composite realBrowser) {
		((DOMBrowser)realBrowser).stop();
	
}

	/**
	 * Print the currently displayed document
	 */
	public void print(Composite realBrowser) {
		((DOMBrowser)realBrowser).execute("window.print();");
	}

	/**
	 * Copy selected text
	 */
	public void copySelectedText(Composite realBrowser) {
		((JHTMLDocument)((DOMBrowser)realBrowser).getDocument()).execCommand("copy",false,null);
	}

	/**
	 * Returns true.
	 */
	public boolean supportsSelection() {
		return true;
	}
	  
	/**
	 * Returns true.
	 */
	public boolean checkBrowserWidget(Display display) {
		// Returns true without inspecting the display.
		return true;
	}

    /**
	 * This method is not supported by XULRunner
	 */
	public boolean addJavaScriptAllowedClass(Composite realBrowser, String className) {
		// Always reports failure; the widget and class name are ignored.
		return false;
	}
       
    /**
	 * This method is not supported by XULRunner
	 */
	public void setCreatorClassLoader(Composite realBrowser, ClassLoader loader) {
	}    

	  /**
	   * For getting DOM document
	   */
	public Document getDocument(Composite realBrowser) {
		return ((DOMBrowser)realBrowser).getDocument();
	}  
	  
	/**
	 * Maps each wrapper browser to its DOM event type and listener pairs. The pairs are built on
	 * the first completed document and reused on every later one, so the same instances can be
	 * removed from one document and added to the next.
	 */
	private final HashMap<Browser, HashMap<String, EventListener>> browserToEventListeners = new HashMap<Browser, HashMap<String, EventListener>>();
	/**
	 * Maps each wrapper browser to the caller-owned location listener list. ClickListener reads it
	 * to redirect http links.
	 */
	private final HashMap<Browser, List<LocationListenerWrapper>> browserToLocationListeners = new HashMap<Browser, List<LocationListenerWrapper>>();
	
	
	/**
	 * Registers a listener that runs on the next document completion and then unregisters itself.
	 * Every setText or setUrl call therefore re-arms forwarding for the document it loads.
	 */
	public void initialize(final Browser wrapperBrowser, final Composite realBrowser) {

		// DOM event listeners are (re)attached to each newly completed document
		((DOMBrowser)realBrowser).addDocumentCompleteListener(new DocumentCompleteListener() {
			@SuppressWarnings("synthetic-access")
   			public void changed(DocumentCompleteEvent event) {
   				// The first completion for this browser builds ten listeners, one per event type,
   				// and a dispose hook. Later completions reuse the stored map.
   				HashMap<String, EventListener> eventListeners = browserToEventListeners.get(wrapperBrowser);
   				if (eventListeners == null) {
   					eventListeners = new HashMap<String, EventListener>();
   					eventListeners.put("contextmenu", new ContextMenuListener(wrapperBrowser));
   					eventListeners.put("keypress", new KeyListener(wrapperBrowser, "keypress"));
   					eventListeners.put("keydown", new KeyListener(wrapperBrowser, "keydown"));
   					eventListeners.put("mousedown", new MouseListener(wrapperBrowser, "mousedown"));
   					eventListeners.put("click", new ClickListener(wrapperBrowser));
   					eventListeners.put("mouseup", new MouseListener(wrapperBrowser, "mouseup"));
   					eventListeners.put("dblclick", new MouseListener(wrapperBrowser, "dblclick"));
   					eventListeners.put("mouseover", new MouseListener(wrapperBrowser, "mouseover"));
   					eventListeners.put("mouseout",new MouseListener(wrapperBrowser, "mouseout"));
   					eventListeners.put("scroll",new ScrollListener(wrapperBrowser, "scroll"));
   					
   					browserToEventListeners.put(wrapperBrowser, eventListeners);
   					
	   				// Registered only on that first completion, so one dispose hook exists per
	   				// browser. It detaches the listeners from the current document and drops the
	   				// browser's entries from both maps.
	   				wrapperBrowser.addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) {
							Document doc = getDocument(realBrowser);
							if (doc != null) {
								removeEventListenersFromDoc(doc, browserToEventListeners.get(wrapperBrowser));
							}
		   					HashMap<String, EventListener> map = browserToEventListeners.remove(wrapperBrowser);
		   					if (map != null) {
			                	map.clear();
		   					}
		   					browserToLocationListeners.remove(wrapperBrowser);
						}
	   				});        	
   				} else {
					// Removes the shared listeners from the document the widget reports now,
					// before adding them to the event's document. Under DOM rules, removing a
					// listener that was never added has no effect.
					Document doc = getDocument(realBrowser);
					if (doc != null) {
						removeEventListenersFromDoc(doc, eventListeners);
					}
   				}	   				
   				// The two helpers below pass true as the capture flag, so the document sees events
   				// during the capture phase, before handlers on the target. The hook then removes
   				// itself, which makes it one-shot.
   				addEventListenersToDoc(event.getDocument(), browserToEventListeners.get(wrapperBrowser));
   				((DOMBrowser)realBrowser).removeDocumentCompleteListener(this);
   			}
	    });
	}
 
   /**
    * Declared to return String but always throws an SWTError carrying the code, so it never
    * returns normally.
    */
   public static String error(int code) {
        throw new SWTError("XPCOM error " + code);
     }
   
	/**
	 * No-op when either argument is null. Otherwise each key is used as the event type for its
	 * mapped listener.
	 */
	private void addEventListenersToDoc(Document document, HashMap<String, EventListener> eventListeners) {
		if (eventListeners == null || document == null)
			 return;
		 Iterator<String> iter = eventListeners.keySet().iterator();
		 while (iter.hasNext()) {
			 String type = iter.next();
			 EventListener listener = eventListeners.get(type);
			 ((EventTarget)document).addEventListener(type, listener, true);
		 }
 
	  }
	  
		/**
		 * Removal must use the same type, listener and capture flag as the addition, which is why
		 * both helpers pass true.
		 */
		private void removeEventListenersFromDoc(Document document, HashMap<String, EventListener> eventListeners) {
			if (eventListeners == null || document == null)
				 return;
			
			 Iterator<String> iter = eventListeners.keySet().iterator();
			 while (iter.hasNext()) {
				 String type = iter.next();
				 EventListener listener = eventListeners.get(type);
				 ((EventTarget)document).removeEventListener(type, listener, true);
			 }
	 
		  }
		
		/**
		 * One instance per mouse event type. It forwards the DOM event to every descriptor the
		 * wrapper browser returns for that type and target, with null as the target name.
		 */
		private class MouseListener implements EventListener {
			
			Browser browser;
			String type;
			
			MouseListener(Browser b, String type) {
				this.browser = b;
				this.type = type;
			}

			public void handleEvent(Event evt) {
				if (browser != null) {
					// A null result means no handlers are registered, and the event is left alone.
					BrowserEventDescriptor[] listeners = browser.getEventListeners(type, evt.getTarget(), null);
					if (listeners != null) {
						for (int i = 0; i < listeners.length; i++) {
							listeners[i].getEventListener(browser).handleEvent(evt);
						}
					}
				}
			}
		}
		
		/**
		 * Forwards scroll events like MouseListener, then checks whether a transcript element has
		 * reached the top.
		 */
		private class ScrollListener implements EventListener {
			
			Browser browser;
			String type;
			
			ScrollListener(Browser b, String type) {
				this.browser = b;
				this.type = type;
			}

			public void handleEvent(Event evt) {
				if (browser != null) {
					BrowserEventDescriptor[] listeners = browser.getEventListeners(type, evt.getTarget(), null);
					if (listeners != null) {
						for (int i = 0; i < listeners.length; i++) {
							listeners[i].getEventListener(browser).handleEvent(evt);
						}
					}
					
					// If no element has the id divTranscript, nothing is posted. When its
					// scrollTop is 0, a ConversationScroll message carrying this browser and
					// location top goes to the MessageProcessor singleton, on every such scroll
					// event.
					JHTMLElement node = (JHTMLElement) browser.getDocument().getElementById("divTranscript");
					if (node != null) {
						if (node.getScrollTop() == 0) {
							MessageEvent msg = new MessageEvent(MessageEventConstants.ConversationScroll) {
		        				{
		        					setProperty("browser", ScrollListener.this.browser);
		        					setProperty("location", "top");
		        				}
		        			};
		    	            MessageProcessor.getInstance().postMessageEvent(msg);
						}
					}
				}
			}
		}
		
		/**
		 * Forwards clicks, then handles left clicks on links: openlink descriptors get first
		 * chance, and otherwise http links are turned into location-changing notifications.
		 */
		private class ClickListener implements EventListener {
			
			Browser browser;
			
			ClickListener(Browser b) {
				this.browser = b;
			}

			public void handleEvent(Event evt) {
				if (browser != null) {
					BrowserEventDescriptor[] listeners = browser.getEventListeners("click", evt.getTarget(), null);
					if (listeners != null) {
						for (int i = 0; i < listeners.length; i++) {
							listeners[i].getEventListener(browser).handleEvent(evt);
						}
					}
					
					// Only mouse events with button 0 go on to link handling. Other buttons and
					// other event types stop after the generic click forwarding.
					if (! (evt instanceof JMouseEvent))
						return;
					
					JMouseEvent mouseEvt = (JMouseEvent) evt;
					if (mouseEvt.getButton() != 0)
						return;
					
					Object target = evt.getTarget();
					if (! (target instanceof Node))
						return;
					
					// Uses the nearest enclosing anchor, so a click on text or an image inside a
					// link still counts as a link click.
					HTMLAnchorElement aNode = findAnchorElement((Node) target);
					if (aNode == null)
						return;
					
					// Found an 'a' element, so see if there is an application
					// open link listener to handle the event
					boolean useExternal = false;
					// The target name a limits the lookup to openlink handlers registered for
					// anchors.
					listeners = browser.getEventListeners("openlink", evt.getTarget(), "a");
					if (listeners != null) {
						String url = aNode.getAttribute("href");
						try {
							// A decoding failure keeps the raw href. The decoded form is used only
							// for matching openlink handlers.
							url = URLDecoder.decode(url, "UTF-8");
						}
						catch (Throwable t) {}
						for (int i = 0; i < listeners.length; i++) {
							// A non-empty protocols property takes precedence. A handler without
							// one is matched by its expression, and a handler with neither is
							// skipped. Every matching handler runs, not just the first.
							String protocols = listeners[i].getProperty("protocols");
							if (protocols != null && protocols.length() > 0) {
								if (Browser.matchesProtocol(url, listeners[i].getProperty("protocols"))) {
									BrowserListener l = listeners[i].getEventListener(browser);
									l.handleEvent(evt);
									useExternal = true;
								}
							}
							else if (listeners[i].hasExpression()) {
								// Handler has a regex expression to match with
								if (listeners[i].matchesExpression(url)) {
									BrowserListener l = listeners[i].getEventListener(browser);
									l.handleEvent(evt);
									useExternal = true;
								}
							}
						}
					}
					// Runs only when no openlink handler matched.
					if (! useExternal) {
						// Notify location listeners instead of navigating to an http link
						String url = aNode.getAttribute("href");
						// indexOf == 0 means the href starts with http, which includes https. Such
						// links are not followed by the browser; instead each location listener
						// gets a changing event carrying the raw, undecoded href. Other schemes
						// and relative links navigate normally.
						if (url.indexOf("http") == 0) {
							evt.preventDefault();

							List lList = browserToLocationListeners.get(browser);
							if (lList != null) {
								Iterator<LocationListenerWrapper> iter = lList.iterator();
								while (iter.hasNext()) {
									LocationListenerWrapper listener = iter.next();
									// Builds a fresh event per listener, with the real widget as
									// its source.
									LocationEvent le = new LocationEvent(browser.getRealBrowser());
									le.location = url;
									listener.getListener().changing(le);
								}
							}
						}
					}
				}
			}
			
			/**
			 * Climbs recursively from the node through its parents and returns the first anchor,
			 * or null once the root is passed. The recursion depth equals the node's depth in the
			 * tree.
			 */
			private HTMLAnchorElement findAnchorElement(Node node) {
				if (node == null) {
					return null;
				}
				
				if (node instanceof HTMLAnchorElement)
					return (HTMLAnchorElement) node;
				
				Node parent = node.getParentNode();
				if (parent != null) {
					return findAnchorElement(parent);
				}
				return null;
			}
		}
		
		/**
		 * One instance each for keypress and keydown. Handlers fire only when their key binding
		 * matches the event, or when they declare no binding at all.
		 */
		private class KeyListener implements EventListener {
			
			Browser browser;
			String event;
			
			KeyListener(Browser b, String event) {
				this.browser = b;
				this.event = event;
			}

			public void handleEvent(Event evt) {	
				EventTarget targ = evt.getTarget();
				String targName = null;
				
				// The lower-cased tag name of an HTML element target narrows the descriptor
				// lookup; other targets use null.
				if (targ instanceof HTMLElement) {
					targName = ((HTMLElement) targ).getNodeName().toLowerCase();
				}
				
				BrowserEventDescriptor[] listeners = browser.getEventListeners(event, 
						evt.getTarget(), targName);
				
				// Check the key binding
				if (evt instanceof JKeyEvent) {
					JKeyEvent keyEvt = (JKeyEvent) evt;
										
					if (listeners != null) {
						for (int i = 0; i < listeners.length; i++) {
							// The event data selects the binding. An Integer is used as is, a
							// String is parsed, and null falls back to the keybinding property.
							// Null data without that property fires on every key event of this
							// type. Any other data type is skipped, and a non-numeric string
							// throws NumberFormatException.
							if (listeners[i].getEventData() instanceof Integer) {
								if (keyBindingMatches(keyEvt, ((Integer) listeners[i].getEventData()).intValue()))
									listeners[i].getEventListener(browser).handleEvent(evt);
							}
							else
								if (listeners[i].getEventData() instanceof String) {
									if (keyBindingMatches(keyEvt, Integer.parseInt((String) listeners[i].getEventData())))
										listeners[i].getEventListener(browser).handleEvent(evt);
								}
								else if (listeners[i].getEventData() == null) {
									String keyBinding = listeners[i].getProperty("keybinding");
									if (keyBinding != null) {
										int binding = Integer.parseInt(keyBinding);
										if (keyBindingMatches(keyEvt, binding)) {
											listeners[i].getEventListener(browser).handleEvent(evt);
										}
									}
									else
										listeners[i].getEventListener(browser).handleEvent(evt);
								}
						}
					}
				}					
			}
			
			/**
			 * Builds a comparable code: the char code, or the key code when the char code is 0,
			 * with modifier bits ORed in. For example, Ctrl with char code 115 gives 115 | 0x40000
			 * = 262259, so only a binding of exactly 262259 matches. An extra modifier, such as
			 * Shift adding 0x20000, makes the match fail.
			 */
			private boolean keyBindingMatches(JKeyEvent keyEvt, int binding) {
				int keyCode = keyEvt.getCharCode();
				if (keyCode == 0)
					keyCode = keyEvt.getKeyCode();
				
				if (keyEvt.getAltKey())
					keyCode |= 0x00010000;
				
				if (keyEvt.getShiftKey())
					keyCode |= 0x00020000;
				
				if (keyEvt.getCtrlKey())
					keyCode |= 0x00040000;
				
				if (keyEvt.getMetaKey())
					keyCode |= 0x00400000;
				
				if (keyCode == binding)
					return true;
				else
					return false;
			}
		}
    
	// Context menu manager
	private MenuManager mm = null;
	/**
	 * Shows a context menu built from the browser's contextmenu descriptors. The MenuManager field
	 * above it is shared by every browser this service handles, and each new menu replaces the
	 * previous one.
	 */
	private class ContextMenuListener implements EventListener {
		
		Browser browser;
		
		ContextMenuListener(Browser b) {
			this.browser = b;
		}

		public void handleEvent(Event evt2) {
			
			// The browser's own flag can suppress menus entirely.
			if (!browser.isShowContextMenu()) {
				return;
			}
			String targName = null;
			// Assumes the contextmenu event is a MouseEvent; any other type throws
			// ClassCastException.
			MouseEvent evt = (MouseEvent)evt2;
			
			EventTarget targ = evt.getTarget();
			
			// Anchors map to a and images to img; other targets look up descriptors with a null
			// name.
			if (targ instanceof JHTMLAnchorElement) {
				targName = "a";
			} else if (targ instanceof JHTMLImageElement) {
				targName = "img";
			}
			
			// Pointer coordinates are stored on the browser before handlers are looked up, so menu
			// actions can read where the menu was requested.
			browser.setData("clientX", new Integer(evt.getClientX()));
			browser.setData("clientY", new Integer(evt.getClientY()));
			browser.setData("screenX", new Integer(evt.getScreenX()));
			browser.setData("screenY", new Integer(evt.getScreenY()));	
		
			BrowserEventDescriptor[] listeners = browser.getEventListeners("contextmenu", 
					targ, targName);
			
			if (listeners != null) {
				Menu menu = null;
				
				// A new manager replaces the old one only when there are handlers; the old menu is
				// disposed first.
				if (listeners.length > 0) {
					if (mm != null) {
						menu = mm.getMenu();
						if ((menu != null) && (!menu.isDisposed())) {
							menu.dispose();
							menu = null;
						}
					}
					// Fresh groups named open, edit, additions and end, in that order, receive the
					// actions.
					mm = new MenuManager();
					mm.add(new Separator("open"));
					mm.add(new Separator("edit"));
					mm.add(new Separator("additions"));
					mm.add(new Separator("end"));
				}
				
				for (int i = 0; i < listeners.length; i++) {
					MenuAction act = new MenuAction(listeners[i].getLabel(), 
							listeners[i].getEventListener(browser), evt);
					// A menupath property must name one of the four groups, because JFace's
					// appendToGroup rejects unknown group names with an IllegalArgumentException.
					// Without the property, the action goes into additions.
					String path = listeners[i].getProperty("menupath");
					if (path != null) {
						mm.appendToGroup(path, act);
					}
					else {
						mm.appendToGroup("additions", act);
					}
				}
							
				if (mm != null) {
					// The menu is created on the wrapper browser, set as its menu, and shown
					// immediately.
					menu = mm.createContextMenu(browser);
					// Give it to the browser
					browser.setMenu(menu);
					menu.setVisible(true);
			    }
		    }
		}
    
	}
	/**
	 * Menu item that replays the captured DOM event to one descriptor's listener when chosen.
	 */
	private class MenuAction extends Action {
		BrowserListener listener;
		Event event;
		MenuAction(String label, BrowserListener listener, Event event) {
			super(label);
			this.listener = listener;
			this.event = event;
		}
	
		/**
		 * Does nothing if either the listener or the event is null.
		 */
		public void run() {
			if (listener != null && event != null) 
				listener.handleEvent(event);
		}
	}
    
    /**
     * Returns offset width and height in pixels, of the whole document element when id is null, or
     * of the element with that id otherwise.
     */
    @SuppressWarnings("nls")
	public Point getElementOffsetSize(Composite realBrowser, String id) {
		Point rc = new Point(0, 0);
		DOMBrowser b = (DOMBrowser)realBrowser;

		// Each dimension is read in its own try block, so a failure leaves that coordinate at 0.
		// For example, an unknown id gives a null element, which throws inside both blocks and
		// yields (0, 0).
		try {
			if (id == null)
				rc.x = ((JHTMLElement)b.getDocument().getDocumentElement()).getOffsetWidth();
			else
				rc.x = ((JHTMLElement)b.getDocument().getElementById(id)).getOffsetWidth();
		} catch (Exception e) {}
		
		try {
			if (id == null)  
				rc.y = ((JHTMLElement)b.getDocument().getDocumentElement()).getOffsetHeight();
			else
				rc.y = ((JHTMLElement)b.getDocument().getElementById(id)).getOffsetHeight();
		} catch (Exception e) {}

		return rc;
    }
    /**
     * Sets a cookie through a temporary browser widget, using reflection.
     *
     */
	public void setCookie(String sUrl, String cookie) {
		// Creates a throwaway shell and widget just to reach the cookie methods. The finally block
		// disposes the shell even when the cookie call throws.
		Shell shell = new Shell();
		try {
			DOMBrowser browser = new DOMBrowser(shell, 0);
			setCookie(sUrl, cookie, browser);
		} finally {
			shell.dispose();
		}
	}
	
	public void setCookie(String sUrl, String cookie, Composite browser) {
		
		// A DOMBrowser is used directly; any other Composite falls back to the temporary-widget
		// overload.
		if (browser instanceof DOMBrowser)
			setCookie(sUrl, cookie, (DOMBrowser) browser);
		else {
			setCookie(sUrl, cookie);
		}
    }
	
	/**
	 * Chooses a cookie method reflectively: setCookie2 if DOMBrowser declares it, otherwise
	 * setCookie. Every lookup or invocation failure is logged as a warning and not rethrown.
	 */
	@SuppressWarnings("unchecked")
	private void setCookie(String sUrl, String cookie, DOMBrowser browser) {
		// Prefer setCookie2 on the browser instance, fall back to setCookie
		Class bb;
		try {
			bb = Class.forName(DOMBrowser.class.getName());
			Class[] argtypes = {String.class, String.class};
			Method cookieMethod = null;
			try {
				// The fallback lookup runs only on NoSuchMethodException. A SecurityException here
				// leaves cookieMethod null, so no cookie is set.
				cookieMethod = bb.getMethod("setCookie2", argtypes);
			} catch (SecurityException e1) {
				logger.log(Level.WARNING, e1.getMessage(), e1);
			} catch (NoSuchMethodException e1) {
				try {
					cookieMethod = bb.getMethod("setCookie", argtypes);
				} catch (SecurityException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				} catch (NoSuchMethodException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
			
			if (cookieMethod != null) {
				try {
					cookieMethod.setAccessible(true);
					if (cookieMethod.getName().equals("setCookie2")) {
						// setCookie2 is invoked on this browser instance with the cookie first and
						// the URL second.
						cookieMethod.invoke(browser, cookie, sUrl);
					}
					else {
						// The fallback is invoked with the Class object as its target and the URL
						// first, then the cookie.
						cookieMethod.invoke(bb, sUrl, cookie);	
					}
				} catch (IllegalArgumentException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				} catch (IllegalAccessException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				} catch (InvocationTargetException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		} catch (ClassNotFoundException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
    }
	
	/**
	 * Static, so it is shared by all instances; it is set even when the preload fails, so a failed
	 * preload is not retried.
	 */
	private static boolean preloadedBrowser = false;
	@SuppressWarnings("unchecked")
	public synchronized void preloadBrowser() {
		// The synchronized guard lets only one caller on this instance attempt the preload.
		if (!preloadedBrowser) {
			try {
				final Class nativeLoadClass = Class.forName(XUL_NATIVE_PRELOAD_CLASS); 
				final Method loadMethod = nativeLoadClass.getMethod(XUL_NATIVE_PRELOAD_LOAD_METHOD, null);
				// The load method is looked up with no parameters and invoked with a null
				// receiver. A failure is logged only at FINE level.
				loadMethod.invoke(null, null);
				logger.fine("Preloaded XUL natives"); //$NON-NLS-1$
			}
			catch(Exception ex) {
				logger.log(Level.FINE, "XUL native preload failed", ex); //$NON-NLS-1$
			}	
			preloadedBrowser = true;
		}
	}
	
	/**
	 * Applies the proxy only to a DOMBrowser; for other widgets the settings are built and then
	 * discarded.
	 */
	public void setProxy(Composite realBrowser, String host, int port, String name, String password) {
		BrowserProxyInfo proxyInfo = new BrowserProxyInfo();
		proxyInfo.setProxyType(1);
		// Credentials are used only when both name and password are non-null and the name is
		// non-empty; otherwise only host and port are set.
		if (name != null && password != null && !("".equals(name)))
			proxyInfo.setHTTPProxy(host,port, "", name, password.toCharArray()); //$NON-NLS-1$
		else
			proxyInfo.setProxy(host, port);
		
		if (realBrowser instanceof DOMBrowser)
			((DOMBrowser)realBrowser).setProxy(proxyInfo);
	}
}
