package com.ibm.collaboration.realtime.telephony.internal.service;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.event.CallEventInternal;

/**
 * Holds the call listeners of a call, call manager or provider and dispatches call events to
 * them; a failing listener does not stop delivery to the others. An event that a call has marked
 * ignored is not passed on.
 */
public class ListenerManager extends com.ibm.collaboration.realtime.telephony.service.ListenerManager {

	@Override
	public void dispatchEvent(CallEvent callEvent) throws TelephonyServiceException {
		if (callEvent instanceof CallEventInternal && ((CallEventInternal) callEvent).isIgnored()) {
			return;
		}
		super.dispatchEvent(callEvent);
	}
}
