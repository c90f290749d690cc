/*
 * Command carrying one conference id, written as a single string after the inherited fields. An id
 * never set is sent as an empty string, because writeString replaces null with "".
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.UnmuteConferenceCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class UnmuteConferenceCommandStub extends CommCommandStub implements UnmuteConferenceCommandInternal {

	private String _conferenceId;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public UnmuteConferenceCommandStub() {
		super(UnmuteConferenceCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
	}
}
