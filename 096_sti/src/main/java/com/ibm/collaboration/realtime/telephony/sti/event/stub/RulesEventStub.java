/*
 * Fieldless event of type "rules"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class RulesEventStub extends STIEventImpl {

	public static final String TYPE = "rules";

	public RulesEventStub() {
		super(TYPE);
	}
}
