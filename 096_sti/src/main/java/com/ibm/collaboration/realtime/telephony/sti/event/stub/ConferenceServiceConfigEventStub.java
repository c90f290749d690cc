/*
 * Fieldless event of type "conferenceServiceConfig"; its wire form is the type string alone.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConferenceServiceConfigEventStub extends STIEventImpl {

	public static final String TYPE = "conferenceServiceConfig";

	public ConferenceServiceConfigEventStub() {
		super(TYPE);
	}
}
