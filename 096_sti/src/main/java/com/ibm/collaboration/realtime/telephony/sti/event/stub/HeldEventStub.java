/*
 * Fieldless event of type "held"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class HeldEventStub extends STIEventImpl {

	public static final String TYPE = "held";

	public HeldEventStub() {
		super(TYPE);
	}
}
