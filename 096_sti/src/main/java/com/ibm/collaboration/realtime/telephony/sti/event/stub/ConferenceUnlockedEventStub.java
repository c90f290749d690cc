/*
 * Event of type "conferenceUnlocked" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConferenceUnlockedEventStub extends STIEventImpl {

	public static final String TYPE = "conferenceUnlocked";

	public ConferenceUnlockedEventStub() {
		super(TYPE);
	}
}
