/*
 * Event of type "conferenceJoined" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConferenceJoinedEventStub extends STIEventImpl {

	public static final String TYPE = "conferenceJoined";

	public ConferenceJoinedEventStub() {
		super(TYPE);
	}
}
