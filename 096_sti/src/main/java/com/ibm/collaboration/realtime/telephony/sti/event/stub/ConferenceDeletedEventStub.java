/*
 * Event of type "conferenceDeleted" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConferenceDeletedEventStub extends STIEventImpl {

	public static final String TYPE = "conferenceDeleted";

	public ConferenceDeletedEventStub() {
		super(TYPE);
	}
}
