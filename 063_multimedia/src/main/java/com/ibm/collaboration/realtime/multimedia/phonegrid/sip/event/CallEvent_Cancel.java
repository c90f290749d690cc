/*
 * A CallEvent that carries only the Cancel event type.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent_Cancel extends CallEvent {

	public CallEvent_Cancel() {
		super();
		setEventType(CallEvent.CallEvent_Cancel);
	}
}
