/*
 * Fieldless event of type "initiated"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class InitiatedEventStub extends STIEventImpl {

	public static final String TYPE = "initiated";

	public InitiatedEventStub() {
		super(TYPE);
	}
}
