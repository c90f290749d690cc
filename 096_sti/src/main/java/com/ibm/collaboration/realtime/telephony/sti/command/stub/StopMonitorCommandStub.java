/*
 * Command with no fields of its own, whose type string is declared locally.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

public class StopMonitorCommandStub extends CommCommandStub {

	public static final String TYPE = "stopMonitor";

	public StopMonitorCommandStub() {
		super(TYPE);
	}
}
