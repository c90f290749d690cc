package com.ibm.collaboration.realtime.telephony.internal.event;

import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;

/**
 * Incoming call event whose action (accept, reject) an incoming call handler has chosen.
 */
public interface IncomingCallEventInternal extends IncomingCallEvent, CallEventInternal {

	public void setAction(String action);
}
