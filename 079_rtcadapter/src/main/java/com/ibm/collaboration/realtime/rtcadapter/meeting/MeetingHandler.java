/*
 * Callback contract notified when a meeting's message buffer times out.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

public interface MeetingHandler {

	public void messageBufferTimedOut(MeetingContext mtgCtx, TimeoutContext timeoutCtx);
	
}
