package com.ibm.collaboration.realtime.servicehub;

/**
 * Registered on the extension point core.serviceListeners for a service type.
 */
public interface ServiceListener
{
	public void handleServiceEvent(ServiceEvent event);
}
