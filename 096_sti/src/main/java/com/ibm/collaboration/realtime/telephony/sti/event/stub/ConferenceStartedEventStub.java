/*
 * Event of type "conferenceStarted" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConferenceStartedEventStub extends STIEventImpl {

	public static final String TYPE = "conferenceStarted";

	public ConferenceStartedEventStub() {
		super(TYPE);
	}
}
