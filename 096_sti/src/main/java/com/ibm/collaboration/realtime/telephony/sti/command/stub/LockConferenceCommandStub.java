/*
 * Command with one conference id, written as a single string after the inherited fields. If
 * setConferenceId was never called, an empty string is sent, because writeString replaces null
 * with "".
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.LockConferenceCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class LockConferenceCommandStub extends CommCommandStub implements LockConferenceCommandInternal {

	private String _conferenceId;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public LockConferenceCommandStub() {
		super(LockConferenceCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
	}
}
