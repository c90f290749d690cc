/*
 * Fieldless event of type "moved"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class MovedEventStub extends STIEventImpl {

	public static final String TYPE = "moved";

	public MovedEventStub() {
		super(TYPE);
	}
}
