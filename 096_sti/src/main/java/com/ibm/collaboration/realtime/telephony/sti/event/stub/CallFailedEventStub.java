/*
 * Event stub that adds nothing to STIEventImpl except its type constant.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class CallFailedEventStub extends STIEventImpl {

	public static final String TYPE = "callFailed";

	public CallFailedEventStub() {
		super(TYPE);
	}
}
