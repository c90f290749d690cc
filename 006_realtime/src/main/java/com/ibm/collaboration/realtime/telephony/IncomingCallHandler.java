package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;

/**
 * Decides what happens to an incoming call before the call listeners see it. The call manager
 * asks its handlers in the order they were added.
 */
public interface IncomingCallHandler
{
	/**
	 * @return "accept" or "reject" to set the call's action, "ignore" to drop the event, or any
	 *         other value (or null) to leave the decision to the next handler
	 */
	public String handleIncomingCall(IncomingCallEvent event);
}
