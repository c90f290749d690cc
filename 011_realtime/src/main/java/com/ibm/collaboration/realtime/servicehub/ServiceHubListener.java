package com.ibm.collaboration.realtime.servicehub;

/**
 * Notified of service hub events.
 */
public interface ServiceHubListener
{
	public void handleServiceHubEvent(ServiceHubEvent event);
}
