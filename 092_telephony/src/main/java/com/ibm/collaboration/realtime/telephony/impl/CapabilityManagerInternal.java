package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.telephony.CapabilityManager;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;

/**
 * Capability manager of a call, fed with the call's events.
 */
public interface CapabilityManagerInternal extends CapabilityManager {

	public void processCallEvent(CallEvent event);
}
