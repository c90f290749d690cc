package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.Browser;

import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;

/**
 * Forwards SWT open-window requests to this project's OpenWindowListener, using a copied event
 * whose source is the wrapping Browser, and hands the browser that the listener supplies in
 * browserComp back to SWT.
 */
public class OpenWindowListenerWrapper implements OpenWindowListener {
	private final Browser _wrapperBrowser;
	private final com.ibm.collaboration.realtime.browser.OpenWindowListener _listener;

	public OpenWindowListenerWrapper(final Browser browser, final com.ibm.collaboration.realtime.browser.OpenWindowListener listener) {
		super();
		this._wrapperBrowser = browser;
		this._listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.OpenWindowListener getListener() {
		return this._listener;
	}

	public void open(final WindowEvent event) {
		final com.ibm.collaboration.realtime.browser.WindowEvent wrappedEvent = new com.ibm.collaboration.realtime.browser.WindowEvent(this._wrapperBrowser);
		// The field list matches VisibilityWindowListenerWrapper. Keep both in step when fields
		// are added.
		wrappedEvent.addressBar = event.addressBar;
		// The listener sees the wrapping Browser here, not the browser field from the SWT event.
		wrappedEvent.browser = this._wrapperBrowser;
		wrappedEvent.data = event.data;
		wrappedEvent.display = event.display;
		wrappedEvent.location = event.location;
		wrappedEvent.menuBar = event.menuBar;
		wrappedEvent.required = event.required;
		wrappedEvent.size = event.size;
		wrappedEvent.statusBar = event.statusBar;
		wrappedEvent.time = event.time;
		wrappedEvent.toolBar = event.toolBar;
		this._listener.open(wrappedEvent);
		event.browser = (org.eclipse.swt.browser.Browser) wrappedEvent.browserComp;
	}
}
