/*
 * Call command whose type is defined locally; it adds no fields of its own.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

public class MakeCallCommandStub extends CallCommandStub {

	public static final String TYPE = "makeCall";

	public MakeCallCommandStub() {
		super(TYPE);
	}
}
