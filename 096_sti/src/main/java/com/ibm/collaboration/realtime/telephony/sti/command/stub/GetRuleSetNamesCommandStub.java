/*
 * Command with no fields of its own, whose type string is declared here rather than on an
 * interface.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

public class GetRuleSetNamesCommandStub extends CommCommandStub {

	public static final String TYPE = "getRuleSetNames";

	public GetRuleSetNamesCommandStub() {
		super(TYPE);
	}
}
