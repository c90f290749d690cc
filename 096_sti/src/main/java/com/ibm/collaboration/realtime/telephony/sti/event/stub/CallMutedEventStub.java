/*
 * Event stub whose only addition to STIEventImpl is its type constant.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class CallMutedEventStub extends STIEventImpl {

	public static final String TYPE = "callMuted";

	public CallMutedEventStub() {
		super(TYPE);
	}
}
