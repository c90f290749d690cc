/*
 * Fieldless event of type "rule"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class RuleEventStub extends STIEventImpl {

	public static final String TYPE = "rule";

	public RuleEventStub() {
		super(TYPE);
	}
}
