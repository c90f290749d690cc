/*
 * Command with no fields of its own, whose type string is declared locally.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

public class ServiceStatusCommandStub extends CommCommandStub {

	public static final String TYPE = "serviceStatus";

	public ServiceStatusCommandStub() {
		super(TYPE);
	}
}
