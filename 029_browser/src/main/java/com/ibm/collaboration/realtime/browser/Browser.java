package com.ibm.collaboration.realtime.browser;

import com.ibm.collaboration.realtime.browser.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.Document;
import org.w3c.dom.events.EventTarget;

/**
 * A Wrapper around a platform-specific browser.
 * 
 */
public class Browser extends Composite {

	/**
	 * Default service that will provide the instance of the real platform
	 * browser.
	 */
	private static IBrowserService s_defaultService = null;

	/**
	 * Holds the failure from the most recent checkBrowserWidget call, shared across threads and
	 * instances.
	 */
	private static Throwable s_checkBrowserWidgetException;

	/*
	 * A plain SWT Composite that will ultimately be a platform SWT Browser.
	 * This object is returned from the browser service.
	 */
	private Composite _realBrowser;

	/*
	 * Lists of browser listeners, one per listener kind, managed through the
	 * browser service.
	 */
	private final ArrayList<Object> listCloseWindowListeners = new ArrayList<Object>();

	private final ArrayList<Object> listLocationListeners = new ArrayList<Object>();

	private final ArrayList<Object> listNewWindowListeners = new ArrayList<Object>();

	private final ArrayList<Object> listOpenWindowListeners = new ArrayList<Object>();

	private final ArrayList<Object> listProgressListeners = new ArrayList<Object>();

	private final ArrayList<Object> listStatusTextListeners = new ArrayList<Object>();

	private final ArrayList<Object> listTitleListeners = new ArrayList<Object>();

	private final ArrayList<Object> listVisibilityWindowListeners = new ArrayList<Object>();

	/*
	 * List of advanced browser listeners (objects of class BrowserListener).
	 */
	private ArrayList<BrowserEventDescriptor> listBrowserListeners = null;

	/*
	 * Flag to indicate whether the platform Browser is to display its default
	 * context menu. The user of this class may change the default for what
	 * kinds of menu to display.
	 */
	private boolean _showContextMenu = true;

	/*
	 * System property that must be set on the command line to enable reporting
	 * of the time to create a browser (in seconds).
	 */
	private static final String DEBUG_BROWSER_CTOR = "debug.st.browser.ctor"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(Browser.class
			.getName());

	public Browser(Composite parent, int style) {

		super(parent, style);

		// Each new Browser replaces the process-wide default service with the plugin's default.
		// Any service installed earlier through setDefaultService is overridden for every
		// instance, including existing ones.
		setBroswerService(BrowserPlugin.getDefault().getDefaultBrowserService());

		// Create the real platform Browser widget through the service.
		String constructorName = null;
		try {
			// The wrapper begin/end events bracket the whole creation. The end event is recorded
			// only when no exception was thrown.
			if (PerformanceMgr.trackPerformanceEvents()) {
				PerformanceMgr.trackPerformanceEvent("browser.wrapper.create.begin",System.currentTimeMillis());
			}
			Constructor browserConstructor = s_defaultService
					.getBrowserConstructor();
			
			// The name is captured before construction so the warning in the catch block can name
			// the class. It is still null there if getBrowserConstructor itself threw.
			constructorName = browserConstructor.getName();
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(NLS.bind(LogMessages.loadingRealBrowser,
					browserConstructor.getName()));
			}
			
			long ts = 0;
			if (debugBrowserCreation()) {
				ts = System.currentTimeMillis();
			}
			
			if (PerformanceMgr.trackPerformanceEvents()) {
				PerformanceMgr.trackPerformanceEvent("browser.construtor.begin",System.currentTimeMillis());
			}
			// The real browser is built by reflection as a child of this wrapper, so the service's
			// constructor must accept (Composite, int). The style is boxed because newInstance
			// takes Object arguments.
			_realBrowser = (Composite) browserConstructor.newInstance(this,
					new Integer(style));
			
			if (PerformanceMgr.trackPerformanceEvents()) {
				PerformanceMgr.trackPerformanceEvent("browser.construtor.end",System.currentTimeMillis());
			}
			
			if (debugBrowserCreation()) {
				// Elapsed milliseconds become seconds, e.g. 1500 ms gives 1.5. The result is
				// logged at WARNING, independent of the FINER check used for the loading message.
				double sec = ((double) (System.currentTimeMillis() - ts)) / 1000;
				logger.warning(NLS.bind(LogMessages.newBrowserCreateTime,
						new Double(sec))); 
			}

			finishInit();
			
			if (PerformanceMgr.trackPerformanceEvents()) {
				PerformanceMgr.trackPerformanceEvent("browser.wrapper.create.end",System.currentTimeMillis());
			}
		} catch (Throwable e) {
			if (logger.isLoggable(Level.WARNING)) {
				String msg = NLS.bind(
						LogMessages.unexpectedExConstructingBrowser,
						constructorName);
				logger.log(Level.WARNING, msg, e);
			}
			// Possible that the flavor class or the native library is not
			// available to
			// supply SWT Browser.
		}
	}

	/*
	 * Return whether to display timing information on how long it takes to
	 * create a new Browser.
	 */
	private boolean debugBrowserCreation() {
		// The system property is read again on every call and is true only when its value is
		// "true", ignoring case.
		return Boolean.getBoolean(DEBUG_BROWSER_CTOR);
	}

	/**
	 * Wraps an already created widget instead of building one. The widget must be a Composite.
	 * This constructor does not set the service, so the static default must already be installed.
	 */
	public Browser(Widget widget, Composite parent, int style) {

		super(parent, style);

		_realBrowser = (Composite) widget;
		finishInit();
	}

	/*
	 * Performs steps that are required for both constructors.
	 */
	private void finishInit() {

		// Fill up the entire composite with the real SWT Browser.
		try {
			// FillLayout makes the single child, the real browser, cover the whole wrapper.
			super.setLayout(new FillLayout());
	
			// Initialize the hooking of event listeners on the real browser.
			s_defaultService.initialize(this, _realBrowser);
	
			// Listener descriptors hold a pointer back to this Browser. Clearing them when the
			// real browser is disposed releases those references. Because the list is nulled, a
			// later addBrowserListener starts a fresh list.
			_realBrowser.addDisposeListener(new DisposeListener() {
	
				public void widgetDisposed(DisposeEvent e) {
	
					// Break the back pointers from all the
					// BrowserListener's to the Browser.
					if (listBrowserListeners != null) {
						for (int i = 0; i < listBrowserListeners.size(); i++) {
							BrowserEventDescriptor evDe = listBrowserListeners
									.get(i);
							if (evDe != null && evDe.listener != null) {
								evDe.listener.setBrowser(null);
							}
							evDe = null;
						}
						listBrowserListeners.clear();
						listBrowserListeners = null;
					}
				}
			});
		} catch (Throwable e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	public void setBounds(Rectangle rect) {

		//
		// Store the currently focused control, since setting a bound on
		// this Browser may cause a focus change to occur.
		//
		Control control = getShell().getDisplay().getFocusControl();

		//
		// Now set the bound.
		//
		super.setBounds(rect);

		//
		// Put the focus back on the control that was focused before resizing.
		//
		if (control != null) {
			control.setFocus();
		}
	}

	public void setBounds(int x, int y, int width, int height) {

		Control control = getShell().getDisplay().getFocusControl();

		super.setBounds(x, y, width, height);

		if (control != null) {
			control.setFocus();
		}
	}

	/**
	 * Invoked to clear the browser sessions, if the underlying platform browser
	 * supports it. It affects all Browser instances in the process.
	 */
	public static void clearSessions() {

		// Clears sessions for the whole process through the shared service, and does nothing when
		// none is installed.
		if (s_defaultService != null) {
			s_defaultService.clearSessions();
		}
	}

	/**
	 * Invoked to preload the browser, if the underlying platform browser
	 * supports it.
	 */
	public static void preloadBrowser() {

		// Preloading happens only when the installed service also implements IBrowserService2.
		// Otherwise the call does nothing.
		if (s_defaultService != null
				&& s_defaultService instanceof IBrowserService2) {
			// Only IBrowserService2 supports preloading the Browser.
			IBrowserService2 defServIns2 = (IBrowserService2) s_defaultService;
			defServIns2.preloadBrowser();
		}
	}

	/**
	 * Performs the check that the Browser control can be instantiated. The
	 * check is implemented by the real browser service; any exception it
	 * throws makes the check fail and is kept for
	 * getCheckBrowserWidgetException.
	 */
	public static boolean checkBrowserWidget(Display display) {

		boolean result = false;
		// The stored exception is reset first so a failure from an earlier call is not reported
		// for this one. It is a single static field shared by all callers.
		s_checkBrowserWidgetException = null;
		if (s_defaultService != null) {
			try {
				result = s_defaultService.checkBrowserWidget(display);
			} catch (Throwable e) {
				result = false;
				s_checkBrowserWidgetException = e;
			}
		}
		return result;
	}

	/**
	 * Provides access for the reason the checkBrowserWidget failed, if the
	 * result was false. To be retrieved only immediately after calling
	 * checkBrowserWidget to be both accurate and thread-safe.
	 */
	public static Throwable getCheckBrowserWidgetException() {
		// Null after a successful check, after a check with no service installed, or before any
		// check.
		return s_checkBrowserWidgetException;
	}

	/**
	 * Return the class of the real browser implementation provided by the
	 * service.
	 * 
	 * @return the Class of the real browser that the service is fronting.
	 */
	public static Class<?> getRealBrowserClass() {

		// Null when no service is installed.
		Class<?> clazz = null;
		if (s_defaultService != null) {
			clazz = s_defaultService.getBrowserConstructor()
					.getDeclaringClass();
		}
		return clazz;
	}

	/**
	 * Sets the default browser service used by all Browser instances.
	 */
	public static void setDefaultService(IBrowserService browserService) {

		s_defaultService = browserService;
	}

	/**
	 * Despite being an instance method, this changes the static service shared by all Browser
	 * instances.
	 */
	public void setBroswerService(IBrowserService browserService) {

		setDefaultService(browserService);

	}

	/**
	 * Return whether the protocol contained in url is accepted by the filter.
	 * A null or empty protocol string never matches. A null or empty filter
	 * matches any protocol. Otherwise the filter is a String containing one or
	 * more protocol names separated by commas; any protocol name in the filter
	 * may be the complete protocol name like "http", or just the first n chars
	 * (n>0), and is compared case-insensitively against the start of the
	 * protocol string. A filter that is not a String matches nothing.
	 * 
	 * @param protocol
	 *            the protocol string that should be matched against the filter;
	 *            it could be "http://www.example.com" for example.
	 * @param filter
	 *            the Object containing null, empty string, or group of
	 *            protocol names.
	 * @return true if the filter is null or empty or contains a prefix of
	 *         protocol, or else false.
	 */
	public static boolean matchesProtocol(String protocol, Object filter) {
		// No protocol or empty protocol is never matched.
		if (protocol == null || protocol.length() == 0) {
			return false;
		}
		// Null filter matches any protocol.
		if (filter == null) {
			return true;
		}

		if (filter instanceof String) {
			String toParse = (String) filter;

			// Empty string matches any protocol.
			if (toParse.length() == 0)
				return true;

			// Split on comma.
			String[] protoNames = toParse.split(","); //$NON-NLS-1$
			if (protoNames == null)
				return false;

			// Now the protocol and the filter are both non-empty, non-null.
			// A match must be right at the beginning.
			protocol = protocol.toLowerCase();
			for (int k = 0; k < protoNames.length; k++) {

				if (protocol.indexOf(protoNames[k].toLowerCase()) == 0) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/*
	 * Browser listener management code.
	 */

	public void addCloseWindowListener(CloseWindowListener listener) {

		// The service owns the add, get and remove logic for each listener kind. It receives this
		// wrapper's per-kind list plus the real browser so it can hook the listener onto the
		// platform widget.
		s_defaultService.addCloseWindowListener(listCloseWindowListeners, this,
				_realBrowser, listener);
	}

	public CloseWindowListener[] getCloseWindowListeners() {

		return s_defaultService
				.getCloseWindowListeners(listCloseWindowListeners);
	}

	public void addLocationListener(LocationListener listener) {

		s_defaultService.addLocationListener(listLocationListeners, this,
				_realBrowser, listener);
	}

	public LocationListener[] getLocationListeners() {

		return s_defaultService.getLocationListeners(listLocationListeners);
	}

	public void addNewWindowListener(NewWindowListener listener) {

		s_defaultService.addNewWindowListener(listNewWindowListeners, this,
				_realBrowser, listener);
	}

	public NewWindowListener[] getNewWindowListeners() {

		return s_defaultService.getNewWindowListeners(listNewWindowListeners);
	}

	public void addOpenWindowListener(OpenWindowListener listener) {

		s_defaultService.addOpenWindowListener(listOpenWindowListeners, this,
				_realBrowser, listener);
	}

	public OpenWindowListener[] getOpenWindowListeners() {

		return s_defaultService.getOpenWindowListeners(listOpenWindowListeners);
	}

	public void addProgressListener(ProgressListener listener) {

		s_defaultService.addProgressListener(listProgressListeners, this,
				_realBrowser, listener);
	}

	public ProgressListener[] getProgressListeners() {

		return s_defaultService.getProgressListeners(listProgressListeners);
	}

	public void addStatusTextListener(StatusTextListener listener) {

		s_defaultService.addStatusTextListener(listStatusTextListeners, this,
				_realBrowser, listener);
	}

	public StatusTextListener[] getStatusTextListeners() {

		return s_defaultService.getStatusTextListeners(listStatusTextListeners);
	}

	public void addTitleListener(TitleListener listener) {

		s_defaultService
				.addTitleListener(listTitleListeners, this, _realBrowser, listener);
	}

	public TitleListener[] getTitleListeners() {

		return s_defaultService.getTitleListeners(listTitleListeners);
	}

	public void addVisibilityWindowListener(VisibilityWindowListener listener) {

		s_defaultService.addVisibilityWindowListener(
				listVisibilityWindowListeners, this, _realBrowser, listener);
	}

	public VisibilityWindowListener[] getVisibilityWindowListeners() {

		return s_defaultService
				.getVisibilityWindowListeners(listVisibilityWindowListeners);
	}

	/*
	 * Functional code that delegates down to the real SWT browser.
	 */
	public boolean back() {

		return s_defaultService.back(_realBrowser);
	}

	public boolean execute(String script) {
		String executedScript = script;
		if (OSUtils.isForAccess()) {
			// This applies only when OSUtils.isForAccess() is true, and only the first "resize()"
			// is rewritten. With real-browser bounds of 640x480 it becomes
			// "window.resizeTo(640,480)". A null script throws here in that mode.
			if (script.indexOf("resize()") > -1) {
				executedScript = script.replaceFirst("resize\\(\\)", "window.resizeTo(" +
						_realBrowser.getBounds().width + "," + _realBrowser.getBounds().height + ")");
			}
		}
		return s_defaultService.execute(_realBrowser, executedScript);
	}

	public boolean forward() {

		return s_defaultService.forward(_realBrowser);
	}

	public String getUrl() {

		return s_defaultService.getUrl(_realBrowser);
	}

	public boolean isBackEnabled() {

		return s_defaultService.isBackEnabled(_realBrowser);
	}

	public boolean isForwardEnabled() {

		return s_defaultService.isForwardEnabled(_realBrowser);
	}

	public void refresh() {

		s_defaultService.refresh(_realBrowser);
	}

	/*
	 * Removes the listener from the local list and from the real Browser.
	 */
	public void removeCloseWindowListener(CloseWindowListener listener) {

		s_defaultService.removeCloseWindowListener(listCloseWindowListeners,
				_realBrowser, listener);
	}

	public void removeLocationListener(LocationListener listener) {

		s_defaultService.removeLocationListener(listLocationListeners,
				_realBrowser, listener);
	}

	public void removeNewWindowListener(NewWindowListener listener) {

		s_defaultService.removeNewWindowListener(listNewWindowListeners,
				_realBrowser, listener);
	}

	public void removeOpenWindowListener(OpenWindowListener listener) {

		s_defaultService.removeOpenWindowListener(listOpenWindowListeners,
				_realBrowser, listener);
	}

	public void removeProgressListener(ProgressListener listener) {

		s_defaultService.removeProgressListener(listProgressListeners,
				_realBrowser, listener);
	}

	public void removeStatusTextListener(StatusTextListener listener) {

		s_defaultService.removeStatusTextListener(listStatusTextListeners,
				_realBrowser, listener);
	}

	public void removeTitleListener(TitleListener listener) {

		s_defaultService.removeTitleListener(listTitleListeners, _realBrowser,
				listener);
	}

	public void removeVisibilityWindowListener(VisibilityWindowListener listener) {

		s_defaultService.removeVisibilityWindowListener(
				listVisibilityWindowListeners, _realBrowser, listener);
	}

	public boolean setText(String text) {

		return s_defaultService.setText(_realBrowser, text);
	}

	public String getText() {
		return s_defaultService.getText(_realBrowser);
	}

	public boolean setUrl(String url) {

		return s_defaultService.setUrl(_realBrowser, url);
	}

	public void stop() {

		s_defaultService.stop(_realBrowser);
	}

	/**
	 * Issue a print to the underlying integrated service.
	 */
	public void print() {

		s_defaultService.print(_realBrowser);
	}

	/**
	 * Whether or not the browser supports text selection
	 */
	public boolean suportsSelection() {

		// Asks the service, not the real browser instance, so the answer is the same for every
		// Browser.
		return s_defaultService.supportsSelection();
	}

	/**
	 * Copy the selected text to the operating system clipboard
	 */
	public void copySelectedText() {

		s_defaultService.copySelectedText(_realBrowser);
	}

	/**
	 * Add a class to the white list of scripting objects. The object of this
	 * class can then be used in the JavaScript engine.
	 */
	public boolean addJavaScriptAllowedClass(String classname) {
		return s_defaultService.addJavaScriptAllowedClass(_realBrowser,
				classname);
	}

	/**
	 * Set the class loader that was used to define this plugin so that
	 * reflection will work
	 */
	public void setCreatorClassLoader(ClassLoader loader) {
		s_defaultService.setCreatorClassLoader(_realBrowser, loader);
	}

	public Composite getRealBrowser() {

		return _realBrowser;
	}

	public Document getDocument() {

		return s_defaultService.getDocument(_realBrowser);
	}

	/*
	 * Provides a public interface for creating BrowserEventDescriptor objects
	 * that are added to this Browser.
	 */
	public void addBrowserListener(String eventType, String protocolFilter, String[] params,
			BrowserListener listener) {

		// The list is created lazily on first add. It is also recreated after a dispose has nulled
		// it.
		if (listBrowserListeners == null) {

			listBrowserListeners = new ArrayList<BrowserEventDescriptor>();
		}

		listBrowserListeners.add(new BrowserEventDescriptor(eventType, protocolFilter, params,
				listener));
	}

	/*
	 * Provides a public interface for creating BrowserEventDescriptor objects
	 * that are added to this Browser. This interface allows for the
	 * specification of extra data.
	 */
	public void addBrowserListener(String eventType, String protocolFilter, String[] params,
			Object data, BrowserListener listener) {

		if (listBrowserListeners == null) {

			listBrowserListeners = new ArrayList<BrowserEventDescriptor>();
		}

		listBrowserListeners.add(new BrowserEventDescriptor(eventType, protocolFilter, params,
				listener, data));
	}

	/*
	 * Lookup all BrowserEventDescriptor objects.
	 */
	public BrowserEventDescriptor[] getBrowserListeners() {

		// Returns null, not an empty array, when no descriptors have been added or after dispose.
		if (listBrowserListeners != null && listBrowserListeners.size() != 0)

			return listBrowserListeners
					.toArray(new BrowserEventDescriptor[listBrowserListeners
							.size()]);
		else
			return null;
	}

	/**
	 * Returns the plugin-wide event descriptors followed by the ones added to
	 * this Browser that match the given event type, event target and current
	 * target.
	 * 
	 * @param type
	 *            the type of event; check the BrowserEventDescriptor
	 * @param target
	 *            the event target
	 * @param currentTarget
	 *            the current target
	 * 
	 * @return the matching event descriptors
	 */
	public BrowserEventDescriptor[] getEventListeners(String type,
			EventTarget target, String currentTarget) {
		ArrayList<BrowserEventDescriptor> elements = new ArrayList<BrowserEventDescriptor>();
		// Plugin-wide descriptors are matched first, so they always precede this Browser's own
		// ones in the result. The returned array is never null but may be empty.
		BrowserEventDescriptor[] defaultListeners = BrowserPlugin.getDefault()
				.getEventDescriptors();
		for (int i = 0; i < defaultListeners.length; i++) {
			if (defaultListeners[i].matchesType(this, type, target,
					currentTarget)) {
				elements.add(defaultListeners[i]);
			}
		}
		if (listBrowserListeners != null) {
			for (BrowserEventDescriptor desc : listBrowserListeners) {
				if (desc.matchesType(this, type, target, currentTarget)) {
					elements.add(desc);
				}
			}
		}

		return elements.toArray(new BrowserEventDescriptor[elements.size()]);
	}

	/**
	 * Returns the plugin-wide event descriptors followed by the ones added to
	 * this Browser that match the given event type and current target.
	 */
	public BrowserEventDescriptor[] getEventListeners(String type,
			String currentTarget) {
		// Same ordering as the three-argument variant, but matching ignores the event target.
		ArrayList<BrowserEventDescriptor> elements = new ArrayList<BrowserEventDescriptor>();
		BrowserEventDescriptor[] defaultListeners = BrowserPlugin.getDefault()
				.getEventDescriptors();
		for (int i = 0; i < defaultListeners.length; i++) {
			if (defaultListeners[i].matchesType(this, type, currentTarget)) {
				elements.add(defaultListeners[i]);
			}
		}
		if (listBrowserListeners != null) {
			for (BrowserEventDescriptor desc : listBrowserListeners) {
				if (desc.matchesType(this, type, currentTarget)) {
					elements.add(desc);
				}
			}
		}

		return elements.toArray(new BrowserEventDescriptor[elements.size()]);
	}

	/**
	 * Return whether this Browser should have the by default context menu
	 * turned on.
	 */
	public boolean isShowContextMenu() {

		return _showContextMenu;
	}

	public void setShowContextMenu(boolean showCtxMenu) {

		_showContextMenu = showCtxMenu;
	}

	public Point getElementOffsetSize(String elementId) {

		return s_defaultService.getElementOffsetSize(_realBrowser, elementId);
	}

	/**
	 * Has no effect when no service is installed.
	 */
	public static void setCookie(String name, String value) {

		if (s_defaultService != null) {
			s_defaultService.setCookie(name, value);
		}
	}

	/**
	 * Has no effect when no service is installed.
	 */
	public static void setCookie(String value, String url, Composite composite) {

		if (s_defaultService != null) {
			s_defaultService.setCookie(value, url, composite);
		}
	}

	
	/**
	 * Set proxy details for this browser and optionally
	 * log in with the given username/password
	 * @param directProxyAddress
	 *            Direct http proxy address, including schema. Formed like
	 *            "http://proxy.example:8080"
	 * @param port
	 *            the proxy port
	 * @param username
	 *            Username to log into proxy server
	 *                        
	 * @param password
	 *            Password to log into proxy server
	 */
	public void setProxy(String directProxyAddress, int port, String username,
			String password) {
		// Has no effect when no service is installed, unlike most instance methods here, which
		// call the service unconditionally.
		if (s_defaultService != null) {
			s_defaultService.setProxy(_realBrowser, directProxyAddress, port, username,
					password);
		}		
	}
	
}
