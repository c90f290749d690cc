/*
 * Fieldless event of type "ringback"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class RingbackEventStub extends STIEventImpl {

	public static final String TYPE = "ringback";

	public RingbackEventStub() {
		super(TYPE);
	}
}
