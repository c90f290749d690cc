/*
 * Sends getCalls with no fields past the inherited user id; the public no-argument constructor
 * serves the factory.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetCallsCommandInternal;

public class GetCallsCommandStub extends CommCommandStub implements GetCallsCommandInternal {


	public GetCallsCommandStub() {
		super(GetCallsCommandInternal.TYPE);
	}
}
