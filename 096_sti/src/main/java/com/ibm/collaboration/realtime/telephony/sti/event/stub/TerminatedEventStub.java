/*
 * Fieldless event of type "terminated"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class TerminatedEventStub extends STIEventImpl {

	public static final String TYPE = "terminated";

	public TerminatedEventStub() {
		super(TYPE);
	}
}
