/*
 * Extends STICommandStub directly, so unlike the other stubs shown it carries no user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

public class FindServerCommandStub extends STICommandStub {

	public static final String TYPE = "findServer";

	public FindServerCommandStub() {
		super(TYPE);
	}
}
