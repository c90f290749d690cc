/*
 * Event of type "conferenceLocked" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConferenceLockedEventStub extends STIEventImpl {

	public static final String TYPE = "conferenceLocked";

	public ConferenceLockedEventStub() {
		super(TYPE);
	}
}
