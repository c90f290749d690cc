/*
 * Setters that match each ServiceEvent getter, used to fill in availability, reason code and
 * reason.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface ServiceEventInternal extends ServiceEvent, STIEventInternal {

	void setIsAvailable(boolean isAvailable);

	void setReasonCode(int reasonCode);

	void setReason(String reason);
}
