/*
 * Command with no fields of its own, told apart only by ResetCommCommandInternal.TYPE.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.ResetCommCommandInternal;

public class ResetCommCommandStub extends CommCommandStub implements ResetCommCommandInternal {


	public ResetCommCommandStub() {
		super(ResetCommCommandInternal.TYPE);
	}
}
