/*
 * Event of type "conferencesList" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConferencesListEventStub extends STIEventImpl {

	public static final String TYPE = "conferencesList";

	public ConferencesListEventStub() {
		super(TYPE);
	}
}
