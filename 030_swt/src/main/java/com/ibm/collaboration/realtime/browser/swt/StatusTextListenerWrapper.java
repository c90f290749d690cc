/*
 * Adapts SWT status-text notifications to this project's StatusTextListener by copying text, data,
 * display and time into a new event whose source is the wrapping Browser.
 */
package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.Browser;

import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;

public class StatusTextListenerWrapper implements StatusTextListener {
	private final Browser _wrapperBrowser;
	private final com.ibm.collaboration.realtime.browser.StatusTextListener _listener;

	public StatusTextListenerWrapper(final Browser browser, final com.ibm.collaboration.realtime.browser.StatusTextListener listener) {
		super();
		this._wrapperBrowser = browser;
		this._listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.StatusTextListener getListener() {
		return this._listener;
	}

	public void changed(final StatusTextEvent event) {
		final com.ibm.collaboration.realtime.browser.StatusTextEvent wrappedEvent = new com.ibm.collaboration.realtime.browser.StatusTextEvent(this._wrapperBrowser);
		wrappedEvent.data = event.data;
		wrappedEvent.display = event.display;
		wrappedEvent.text = event.text;
		wrappedEvent.time = event.time;
		// The flow is one-way: anything the listener changes on the copy never reaches the SWT
		// event.
		this._listener.changed(wrappedEvent);
	}
}
