/*
 * Command with one conference id, written as a single string after the inherited fields. An id
 * never set is sent as an empty string, so the message layout does not change.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.MuteConferenceCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class MuteConferenceCommandStub extends CommCommandStub implements MuteConferenceCommandInternal {

	private String _conferenceId;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public MuteConferenceCommandStub() {
		super(MuteConferenceCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
	}
}
