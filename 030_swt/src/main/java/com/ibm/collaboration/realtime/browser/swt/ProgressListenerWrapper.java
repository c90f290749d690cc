/*
 * Adapts SWT progress notifications to this project's ProgressListener. Changed and completed each
 * copy current, total, data, display and time into a new event whose source is the wrapping
 * Browser, then forward it. Nothing is copied back, so the listener cannot alter the SWT event.
 */
package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.Browser;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

public class ProgressListenerWrapper implements ProgressListener {
	private final Browser _wrapperBrowser;
	private final com.ibm.collaboration.realtime.browser.ProgressListener _listener;

	public ProgressListenerWrapper(final Browser browser, final com.ibm.collaboration.realtime.browser.ProgressListener listener) {
		super();
		this._wrapperBrowser = browser;
		this._listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.ProgressListener getListener() {
		return this._listener;
	}

	public void changed(final ProgressEvent event) {
		final com.ibm.collaboration.realtime.browser.ProgressEvent wrappedEvent = new com.ibm.collaboration.realtime.browser.ProgressEvent(this._wrapperBrowser);
		// current and total pass through unchanged; a figure such as 30 of 120 reaches the
		// listener as those two numbers, and any ratio is left to it.
		wrappedEvent.current = event.current;
		wrappedEvent.data = event.data;
		wrappedEvent.display = event.display;
		wrappedEvent.time = event.time;
		wrappedEvent.total = event.total;
		this._listener.changed(wrappedEvent);
	}

	public void completed(final ProgressEvent event) {
		// completed builds the same copy as changed; only the listener method called differs, so
		// both must be kept in step.
		final com.ibm.collaboration.realtime.browser.ProgressEvent wrappedEvent = new com.ibm.collaboration.realtime.browser.ProgressEvent(this._wrapperBrowser);
		wrappedEvent.current = event.current;
		wrappedEvent.data = event.data;
		wrappedEvent.display = event.display;
		wrappedEvent.time = event.time;
		wrappedEvent.total = event.total;
		this._listener.completed(wrappedEvent);
	}
}
