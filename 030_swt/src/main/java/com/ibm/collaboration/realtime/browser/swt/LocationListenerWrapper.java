/*
 * Adapts SWT location notifications to this project's LocationListener. Each SWT callback builds a
 * new event whose source is the wrapping Browser, copies the SWT fields into it and forwards it.
 * It then copies doit back, so the listener's choice reaches the SWT event.
 */
package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.Browser;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;

public class LocationListenerWrapper implements LocationListener {
	private final Browser _wrapperBrowser;
	private final com.ibm.collaboration.realtime.browser.LocationListener _listener;

	public LocationListenerWrapper(final Browser browser, final com.ibm.collaboration.realtime.browser.LocationListener listener) {
		super();
		this._wrapperBrowser = browser;
		this._listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.LocationListener getListener() {
		return this._listener;
	}

	public void changed(final LocationEvent event) {
		// A fresh event per call keeps no state between notifications; only the five listed fields
		// cross over.
		final com.ibm.collaboration.realtime.browser.LocationEvent wrappedEvent = new com.ibm.collaboration.realtime.browser.LocationEvent(this._wrapperBrowser);
		wrappedEvent.data = event.data;
		wrappedEvent.display = event.display;
		wrappedEvent.doit = event.doit;
		wrappedEvent.location = event.location;
		wrappedEvent.time = event.time;
		this._listener.changed(wrappedEvent);
		event.doit = wrappedEvent.doit;
	}

	public void changing(final LocationEvent event) {
		final com.ibm.collaboration.realtime.browser.LocationEvent wrappedEvent = new com.ibm.collaboration.realtime.browser.LocationEvent(this._wrapperBrowser);
		wrappedEvent.data = event.data;
		wrappedEvent.display = event.display;
		wrappedEvent.doit = event.doit;
		wrappedEvent.location = event.location;
		wrappedEvent.time = event.time;
		this._listener.changing(wrappedEvent);
		// Writing doit back is how a veto reaches SWT: in changing, a listener setting doit to
		// false stops the navigation, and without this line that choice would be lost.
		event.doit = wrappedEvent.doit;
	}
}
