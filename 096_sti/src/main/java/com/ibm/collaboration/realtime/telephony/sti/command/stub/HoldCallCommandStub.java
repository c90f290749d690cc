/*
 * Call command with no fields of its own, told apart from the others only by
 * HoldCallCommandInternal.TYPE.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.HoldCallCommandInternal;

public class HoldCallCommandStub extends CallCommandStub implements HoldCallCommandInternal {


	public HoldCallCommandStub() {
		super(HoldCallCommandInternal.TYPE);
	}
}
