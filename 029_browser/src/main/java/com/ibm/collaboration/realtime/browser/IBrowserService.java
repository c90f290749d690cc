/*
 * Defines what a pluggable browser implementation must provide to a Browser wrapper. It exposes a
 * reflective constructor for the widget. It forwards navigation, content, script, printing, cookie
 * and proxy calls to the real browser Composite. It manages eight listener kinds, each through an
 * add, get and remove method that share a List<Object> parameter: add also receives the Browser
 * wrapper and a Composite, remove receives the real browser Composite, and get receives only the
 * list. checkBrowserWidget reports whether the service can be created on a given Display and may
 * throw any Throwable.
 */
package com.ibm.collaboration.realtime.browser;

import java.lang.reflect.Constructor;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;

public interface IBrowserService {

	/**
	 * SWTBrowser reads getName() of this constructor, which is its declaring class name, and
	 * compares it with the SWT Browser class name ignoring case. When the names differ, SWTBrowser
	 * uses the plugin's SWT service instead of this one.
	 */
	public Constructor<?>  getBrowserConstructor();
	
	public void clearSessions();

	public void addCloseWindowListener(List<Object> capturedObjects, Browser swtBrowser, Composite composite,
			CloseWindowListener closeWindowListener);

	public CloseWindowListener[] getCloseWindowListeners(List<Object> capturedObjects);

	public void addLocationListener(List<Object> capturedObjects, Browser swtBrowser, Composite composite,
			LocationListener locationListener);

	public LocationListener[] getLocationListeners(List<Object> capturedObjects);

	public void addNewWindowListener(List<Object> capturedObjects, Browser swtBrowser, Composite composite,
			NewWindowListener newWindowListener);

	public NewWindowListener[] getNewWindowListeners(List<Object> capturedObjects);

	public void addOpenWindowListener(List<Object> capturedObjects, Browser swtBrowser, Composite composite,
			OpenWindowListener openWindowListener);

	public OpenWindowListener[] getOpenWindowListeners(List<Object> capturedObjects);

	public void addProgressListener(List<Object> capturedObjects, Browser swtBrowser, Composite composite,
			ProgressListener progressListener);

	public ProgressListener[] getProgressListeners(List<Object> capturedObjects);

	public void addStatusTextListener(List<Object> capturedObjects, Browser swtBrowser, Composite composite,
			StatusTextListener statusTextListener);

	public StatusTextListener[] getStatusTextListeners(List<Object> capturedObjects);

	public void addTitleListener(List<Object> capturedObjects, Browser swtBrowser, Composite composite,
			TitleListener titleListener);

	public TitleListener[] getTitleListeners(List<Object> capturedObjects);

	public void addVisibilityWindowListener(List<Object> capturedObjects, Browser swtBrowser, Composite composite,
			VisibilityWindowListener visibilityWindowListener);

	public VisibilityWindowListener[] getVisibilityWindowListeners(List<Object> capturedObjects);

	/**
	 * Navigation and content calls act on the real browser Composite, not the Browser wrapper;
	 * back, forward, execute, setText and setUrl return their outcome as a boolean.
	 */
	public boolean back(Composite realBrowser);

	public boolean execute(Composite realBrowser, String script);

	public boolean forward(Composite realBrowser);

	public String getUrl(Composite realBrowser);

	public boolean isBackEnabled(Composite realBrowser);

	public boolean isForwardEnabled(Composite realBrowser);

	public void refresh(Composite realBrowser);

	public void removeCloseWindowListener(List<Object> capturedObjects, Composite realBrowser,
			CloseWindowListener closeWindowListener);

	public void removeLocationListener(List<Object> capturedObjects, Composite realBrowser,
			LocationListener locationListener);

	public void removeNewWindowListener(List<Object> capturedObjects, Composite realBrowser,
			NewWindowListener newWindowListener);

	public void removeOpenWindowListener(List<Object> capturedObjects, Composite realBrowser,
			OpenWindowListener openWindowListener);

	public void removeProgressListener(List<Object> capturedObjects, Composite realBrowser,
			ProgressListener progressListener);

	public void removeStatusTextListener(List<Object> capturedObjects, Composite realBrowser,
			StatusTextListener statusTextListener);

	public void removeTitleListener(List<Object> capturedObjects, Composite realBrowser,
			TitleListener titleListener);

	public void removeVisibilityWindowListener(List<Object> capturedObjects, Composite realBrowser,
			VisibilityWindowListener visibilityWindowListener);

	public boolean setText(Composite realBrowser, String html);

	/**
	 * @return The HTML for the page being shown by the service.
	 */
	public String getText(Composite realBrowser);

	public boolean setUrl(Composite realBrowser, String url);

	public void stop(Composite realBrowser);

	public void print(Composite realBrowser);

	/**
	 * Callers can first check supportsSelection, which reports whether this service can return
	 * selected text.
	 */
	public void copySelectedText(Composite realBrowser);

	/**
	 * @return true if the service supports returning selected text otherwise
	 *         false.
	 */
	public boolean supportsSelection();
	
	/**
	 * @return true if this service can be successfully created. Otherwise false.
	 */
	boolean checkBrowserWidget(Display display) throws Throwable;

	public boolean addJavaScriptAllowedClass(Composite browser, String object);

	public void setCreatorClassLoader(Composite browser, ClassLoader classLoader);

	public Document getDocument(Composite browser);

	public void initialize(Browser swtBrowser, Composite realBrowser);
	
	/**
	 * Return the offset values for an element.
	 */
	public Point getElementOffsetSize(Composite realBrowser, String id);
	
	/**
	 * Set a cookie for a session.
	 */
	public void setCookie(String url, String cookie);
	
	/**
	 * Set a cookie for a specific browser instance.
	 */
	public void setCookie(String url, String cookie, Composite realBrowser);

	/**
	 * Unlike the two-argument setCookie, which applies to a whole session, the proxy settings
	 * apply to one real browser Composite, with the port given as an int.
	 */
	public void setProxy(Composite realBrowser, String proxyHost, int proxyPort, String proxyUser, String proxyPass);
}
