/*
 * Call command with no fields of its own, distinguished from the others only by
 * RetrieveCallCommandInternal.TYPE.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.RetrieveCallCommandInternal;

public class RetrieveCallCommandStub extends CallCommandStub implements RetrieveCallCommandInternal {


	public RetrieveCallCommandStub() {
		super(RetrieveCallCommandInternal.TYPE);
	}
}
