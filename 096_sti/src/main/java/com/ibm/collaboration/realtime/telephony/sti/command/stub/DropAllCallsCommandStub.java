/*
 * Sends dropAllCalls with no fields past the inherited user id; the constructor fixes its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DropAllCallsCommandInternal;

public class DropAllCallsCommandStub extends CommCommandStub implements DropAllCallsCommandInternal {


	public DropAllCallsCommandStub() {
		super(DropAllCallsCommandInternal.TYPE);
	}
}
