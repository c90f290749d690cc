package com.ibm.collaboration.realtime.telephony.internal.provider;

import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;

/**
 * Service listener that ignores every change; subclasses handle the ones they need.
 */
public abstract class AbstractServiceListener implements ServiceListener {

	public void handleServiceAvailable(ServiceEvent event) {
	}

	public void handleServiceUnavailable(ServiceEvent event) {
	}

	public void handleServiceUpdated(ServiceEvent event) {
	}
}
