/*
 * Sends dropCall with the user id and the call id that CallCommandStub writes, and nothing more.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DropCallCommandInternal;

public class DropCallCommandStub extends CallCommandStub implements DropCallCommandInternal {


	public DropCallCommandStub() {
		super(DropCallCommandInternal.TYPE);
	}
}
