/*
 * Sends detachComm, a type defined here, with only the inherited user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

public class DetachCommCommandStub extends CommCommandStub {

	public static final String TYPE = "detachComm";

	public DetachCommCommandStub() {
		super(TYPE);
	}
}
