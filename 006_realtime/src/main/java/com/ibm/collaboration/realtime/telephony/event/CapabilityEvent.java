package com.ibm.collaboration.realtime.telephony.event;

/**
 * Tells that a capability of a call became supported or unsupported.
 */
public interface CapabilityEvent extends CallEvent {

	public static final String EVENT_CAPABILITY_CHANGE = "capabilityChange";

	public String getCapability();

	public boolean isSupported();
}
