/*
 * Event of type "userStartedSpeaking" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class UserStartedSpeakingEventStub extends STIEventImpl {

	public static final String TYPE = "userStartedSpeaking";

	public UserStartedSpeakingEventStub() {
		super(TYPE);
	}
}
