/*
 * Event of type "userStoppedSpeaking" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class UserStoppedSpeakingEventStub extends STIEventImpl {

	public static final String TYPE = "userStoppedSpeaking";

	public UserStoppedSpeakingEventStub() {
		super(TYPE);
	}
}
