/*
 * Command carrying one conference id, written as a single string after the inherited fields. An
 * unset id is sent as an empty string, so the message layout stays fixed.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.UnlockConferenceCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class UnlockConferenceCommandStub extends CommCommandStub implements UnlockConferenceCommandInternal {

	private String _conferenceId;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public UnlockConferenceCommandStub() {
		super(UnlockConferenceCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
	}
}
