/*
 * Event stub that adds only its own type constant to STIEventImpl.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class CallUnmutedEventStub extends STIEventImpl {

	public static final String TYPE = "callUnmuted";

	public CallUnmutedEventStub() {
		super(TYPE);
	}
}
