package com.ibm.collaboration.realtime.capability;

/**
 * Notified when a capability is registered, unregistered or changed.
 */
public interface ICapabilityListener
{
	public void handleCapabilityEvent(CapabilityEvent event);
}
