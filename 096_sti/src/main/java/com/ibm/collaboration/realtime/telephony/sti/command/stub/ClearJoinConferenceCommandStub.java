/*
 * Sends clearJoinConference with no fields beyond the user id; the public no-argument constructor
 * is what AbstractCommandFactory needs to build it.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.ClearJoinConferenceCommandInternal;

public class ClearJoinConferenceCommandStub extends CommCommandStub implements ClearJoinConferenceCommandInternal {


	public ClearJoinConferenceCommandStub() {
		super(ClearJoinConferenceCommandInternal.TYPE);
	}
}
