/*
 * Fieldless event of type "dialtone"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class DialtoneEventStub extends STIEventImpl {

	public static final String TYPE = "dialtone";

	public DialtoneEventStub() {
		super(TYPE);
	}
}
