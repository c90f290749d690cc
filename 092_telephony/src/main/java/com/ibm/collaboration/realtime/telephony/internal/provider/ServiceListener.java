package com.ibm.collaboration.realtime.telephony.internal.provider;

import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;

/**
 * Told when a service of a provider (telephony, audio/video, softphone) becomes available or
 * unavailable, or when the provider's properties change.
 */
public interface ServiceListener {

	public void handleServiceAvailable(ServiceEvent event);

	public void handleServiceUnavailable(ServiceEvent event);

	public void handleServiceUpdated(ServiceEvent event);
}
