/*
 * Fieldless event of type "conferenceCallDropped"; its wire form is the type string alone.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConferenceCallDroppedEventStub extends STIEventImpl {

	public static final String TYPE = "conferenceCallDropped";

	public ConferenceCallDroppedEventStub() {
		super(TYPE);
	}
}
