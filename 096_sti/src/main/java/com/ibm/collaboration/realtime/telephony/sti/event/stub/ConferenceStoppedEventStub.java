/*
 * Event of type "conferenceStopped" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConferenceStoppedEventStub extends STIEventImpl {

	public static final String TYPE = "conferenceStopped";

	public ConferenceStoppedEventStub() {
		super(TYPE);
	}
}
