/*
 * Fieldless event of type "ruleSetNames"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class RuleSetNamesEventStub extends STIEventImpl {

	public static final String TYPE = "ruleSetNames";

	public RuleSetNamesEventStub() {
		super(TYPE);
	}
}
