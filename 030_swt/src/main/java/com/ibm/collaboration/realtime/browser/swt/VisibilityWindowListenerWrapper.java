/*
 * Adapts SWT window show and hide notifications to this project's VisibilityWindowListener. Each
 * callback copies the window settings, such as the address bar, location, size and bar flags, into
 * a new event whose source is the wrapping Browser. It then forwards that event without copying
 * anything back.
 */
package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.Browser;

import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;

public class VisibilityWindowListenerWrapper implements VisibilityWindowListener {
	private final Browser _wrapperBrowser;
	private final com.ibm.collaboration.realtime.browser.VisibilityWindowListener _listener;

	public VisibilityWindowListenerWrapper(final Browser browser, final com.ibm.collaboration.realtime.browser.VisibilityWindowListener listener) {
		super();
		this._wrapperBrowser = browser;
		this._listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.VisibilityWindowListener getListener() {
		return this._listener;
	}

	public void show(final WindowEvent event) {
		final com.ibm.collaboration.realtime.browser.WindowEvent wrappedEvent = new com.ibm.collaboration.realtime.browser.WindowEvent(this._wrapperBrowser);
		wrappedEvent.addressBar = event.addressBar;
		// browser is set to the wrapping Browser, not taken from the SWT event, so the listener
		// sees this project's Browser rather than an SWT widget.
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
		// No field returns to SWT after show, unlike OpenWindowListenerWrapper, which hands the
		// listener's browser back.
		this._listener.show(wrappedEvent);
	}

	public void hide(final WindowEvent event) {
		// hide repeats show's copy field for field; a field added to one must be added to the
		// other, or the two events will differ.
		final com.ibm.collaboration.realtime.browser.WindowEvent wrappedEvent = new com.ibm.collaboration.realtime.browser.WindowEvent(this._wrapperBrowser);
		wrappedEvent.addressBar = event.addressBar;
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
		this._listener.hide(wrappedEvent);
	}
}
