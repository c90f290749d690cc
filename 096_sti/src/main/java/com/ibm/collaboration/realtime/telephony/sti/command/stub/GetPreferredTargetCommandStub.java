/*
 * A command with no fields of its own, sent under GetPreferredTargetCommandInternal.TYPE with
 * whatever the inherited writeFields appends.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetPreferredTargetCommandInternal;

public class GetPreferredTargetCommandStub extends CommCommandStub implements GetPreferredTargetCommandInternal {


	public GetPreferredTargetCommandStub() {
		super(GetPreferredTargetCommandInternal.TYPE);
	}
}
