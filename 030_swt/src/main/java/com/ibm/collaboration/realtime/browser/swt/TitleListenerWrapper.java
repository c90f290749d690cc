/*
 * Adapts SWT title notifications to this project's TitleListener by copying title, data, display
 * and time into a new event whose source is the wrapping Browser.
 */
package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.Browser;

import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;

public class TitleListenerWrapper implements TitleListener {
	private final Browser _wrapperBrowser;
	private final com.ibm.collaboration.realtime.browser.TitleListener _listener;

	public TitleListenerWrapper(final Browser browser, final com.ibm.collaboration.realtime.browser.TitleListener listener) {
		super();
		this._wrapperBrowser = browser;
		this._listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.TitleListener getListener() {
		return this._listener;
	}

	public void changed(final TitleEvent event) {
		final com.ibm.collaboration.realtime.browser.TitleEvent wrappedEvent = new com.ibm.collaboration.realtime.browser.TitleEvent(this._wrapperBrowser);
		wrappedEvent.data = event.data;
		wrappedEvent.display = event.display;
		wrappedEvent.time = event.time;
		wrappedEvent.title = event.title;
		// Nothing is copied back after the call, so the listener's edits to the copy stay local.
		this._listener.changed(wrappedEvent);
	}
}
