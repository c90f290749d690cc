/*
 * Fieldless event of type "rulesCleared"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class RulesClearedEventStub extends STIEventImpl {

	public static final String TYPE = "rulesCleared";

	public RulesClearedEventStub() {
		super(TYPE);
	}
}
