// Stand-in for the platform's DOM browser (XULRunner): a browser widget without a rendering engine.
// It keeps the page text, the location history and the listeners, and tells its listeners of
// navigation as a browser would; it runs no script and builds no DOM document.
package com.ibm.rcp.dombrowser.browser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;

public class DOMBrowser extends Composite {

	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL); //$NON-NLS-1$

	private final List<CloseWindowListener> closeWindowListeners = new ArrayList<CloseWindowListener>();
	private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();
	private final List<OpenWindowListener> openWindowListeners = new ArrayList<OpenWindowListener>();
	private final List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
	private final List<StatusTextListener> statusTextListeners = new ArrayList<StatusTextListener>();
	private final List<TitleListener> titleListeners = new ArrayList<TitleListener>();
	private final List<VisibilityWindowListener> visibilityWindowListeners = new ArrayList<VisibilityWindowListener>();
	/**
	 * Document-complete listeners are kept but never notified in this stub, unlike the platform
	 * browser, which tells them once a page's DOM is loaded.
	 */
	private final List<DocumentCompleteListener> documentCompleteListeners = new ArrayList<DocumentCompleteListener>();

	private final List<String> history = new ArrayList<String>();
	private int current = -1;
	private String text = ""; //$NON-NLS-1$
	private BrowserProxyInfo proxy;

	public DOMBrowser(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * This stand-in keeps no cookies or other session data between widgets.
	 */
	public static void clearSessions() {
	}

	public void addCloseWindowListener(CloseWindowListener l) {
		closeWindowListeners.add(l);
	}

	public void removeCloseWindowListener(CloseWindowListener l) {
		closeWindowListeners.remove(l);
	}

	public void addLocationListener(LocationListener l) {
		locationListeners.add(l);
	}

	public void removeLocationListener(LocationListener l) {
		locationListeners.remove(l);
	}

	public void addOpenWindowListener(OpenWindowListener l) {
		openWindowListeners.add(l);
	}

	public void removeOpenWindowListener(OpenWindowListener l) {
		openWindowListeners.remove(l);
	}

	public void addProgressListener(ProgressListener l) {
		progressListeners.add(l);
	}

	public void removeProgressListener(ProgressListener l) {
		progressListeners.remove(l);
	}

	public void addStatusTextListener(StatusTextListener l) {
		statusTextListeners.add(l);
	}

	public void removeStatusTextListener(StatusTextListener l) {
		statusTextListeners.remove(l);
	}

	public void addTitleListener(TitleListener l) {
		titleListeners.add(l);
	}

	public void removeTitleListener(TitleListener l) {
		titleListeners.remove(l);
	}

	public void addVisibilityWindowListener(VisibilityWindowListener l) {
		visibilityWindowListeners.add(l);
	}

	public void removeVisibilityWindowListener(VisibilityWindowListener l) {
		visibilityWindowListeners.remove(l);
	}

	public void addDocumentCompleteListener(DocumentCompleteListener l) {
		documentCompleteListeners.add(l);
	}

	public void removeDocumentCompleteListener(DocumentCompleteListener l) {
		documentCompleteListeners.remove(l);
	}

	/**
	 * Goes to a location: the location listeners may veto it while it is changing.
	 */
	public boolean setUrl(String url) {
		if (!navigate(url))
			return false;
		while (history.size() > current + 1)
			history.remove(history.size() - 1);
		history.add(url);
		current++;
		return true;
	}

	public String getUrl() {
		return current >= 0 ? history.get(current) : "about:blank"; //$NON-NLS-1$
	}

	/**
	 * Shows the given page text; its title goes to the title listeners.
	 */
	public boolean setText(String html) {
		text = html != null ? html : ""; //$NON-NLS-1$
		Matcher m = TITLE.matcher(text);
		if (m.find()) {
			TitleEvent te = new TitleEvent(this);
			te.title = m.group(1).trim();
			for (TitleListener l : new ArrayList<TitleListener>(titleListeners))
				l.changed(te);
		}
		completed();
		return true;
	}

	public String getText() {
		return text;
	}

	public boolean back() {
		if (!isBackEnabled() || !navigate(history.get(current - 1)))
			return false;
		current--;
		return true;
	}

	public boolean forward() {
		if (!isForwardEnabled() || !navigate(history.get(current + 1)))
			return false;
		current++;
		return true;
	}

	public boolean isBackEnabled() {
		return current > 0;
	}

	public boolean isForwardEnabled() {
		return current >= 0 && current < history.size() - 1;
	}

	/**
	 * This stub only fires the completed progress event here and loads nothing again, whereas a
	 * browser reloads the current page.
	 */
	public void refresh() {
		completed();
	}

	public void stop() {
	}

	/**
	 * There is no script engine in this stand-in: no script runs.
	 */
	public boolean execute(String script) {
		return false;
	}

	/**
	 * There is no DOM in this stand-in.
	 */
	public Document getDocument() {
		return null;
	}

	public void setProxy(BrowserProxyInfo proxyInfo) {
		// This stub only stores the proxy and sends no request through it, unlike the platform
		// browser, which connects through the given proxy.
		this.proxy = proxyInfo;
	}

	private boolean navigate(String url) {
		LocationEvent changing = new LocationEvent(this);
		changing.location = url;
		changing.top = true;
		changing.doit = true;
		for (LocationListener l : new ArrayList<LocationListener>(locationListeners))
			l.changing(changing);
		if (!changing.doit)
			return false;
		LocationEvent changed = new LocationEvent(this);
		changed.location = url;
		changed.top = true;
		for (LocationListener l : new ArrayList<LocationListener>(locationListeners))
			l.changed(changed);
		completed();
		return true;
	}

	private void completed() {
		ProgressEvent pe = new ProgressEvent(this);
		pe.current = pe.total = 1;
		for (ProgressListener l : new ArrayList<ProgressListener>(progressListeners))
			l.completed(pe);
	}
}
