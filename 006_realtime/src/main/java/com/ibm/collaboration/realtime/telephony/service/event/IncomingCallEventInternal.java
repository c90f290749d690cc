/*
 * Internal incoming-call event that combines CallEventInternal and IncomingCallEvent and adds no
 * members.
 */
package com.ibm.collaboration.realtime.telephony.service.event;

import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;

public interface IncomingCallEventInternal extends CallEventInternal, IncomingCallEvent
{
}
