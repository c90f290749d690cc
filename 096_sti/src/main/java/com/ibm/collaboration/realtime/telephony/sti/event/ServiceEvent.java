package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * Tells whether the STI service is available, and why not when it is not.
 */
public interface ServiceEvent extends STIEvent {

	String TYPE = "serviceEvent";

	boolean isAvailable();

	int getReasonCode();

	String getReason();
}
