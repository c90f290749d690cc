/*
 * Fieldless event of type "failed"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class FailedEventStub extends STIEventImpl {

	public static final String TYPE = "failed";

	public FailedEventStub() {
		super(TYPE);
	}
}
