/*
 * Sends getConferences with no fields past the inherited user id; the public no-argument
 * constructor serves the factory.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetConferencesCommandInternal;

public class GetConferencesCommandStub extends CommCommandStub implements GetConferencesCommandInternal {


	public GetConferencesCommandStub() {
		super(GetConferencesCommandInternal.TYPE);
	}
}
