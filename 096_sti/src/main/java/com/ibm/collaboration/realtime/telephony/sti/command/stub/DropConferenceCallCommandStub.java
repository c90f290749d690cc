/*
 * Writes dropConferenceCall as the user id followed by the conference id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DropConferenceCallCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class DropConferenceCallCommandStub extends CommCommandStub implements DropConferenceCallCommandInternal {

	private String _conferenceId;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public DropConferenceCallCommandStub() {
		super(DropConferenceCallCommandInternal.TYPE);
	}

	/**
	 * Calling super first keeps the user id ahead of the conference id, as
	 * DestroyConferenceCommandStub also does.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
	}
}
