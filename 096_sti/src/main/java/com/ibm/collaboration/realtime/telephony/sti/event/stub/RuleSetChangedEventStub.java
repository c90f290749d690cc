/*
 * Event of type "ruleSetChanged" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class RuleSetChangedEventStub extends STIEventImpl {

	public static final String TYPE = "ruleSetChanged";

	public RuleSetChangedEventStub() {
		super(TYPE);
	}
}
