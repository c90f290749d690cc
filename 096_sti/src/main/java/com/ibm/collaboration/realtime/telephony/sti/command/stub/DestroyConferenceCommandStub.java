/*
 * Writes destroyConferenceCall as the user id followed by the conference id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DestroyConferenceCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class DestroyConferenceCommandStub extends CommCommandStub implements DestroyConferenceCommandInternal {

	private String _conferenceId;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public DestroyConferenceCommandStub() {
		super(DestroyConferenceCommandInternal.TYPE);
	}

	/**
	 * Calling super first keeps the user id ahead of the conference id; an unset conference id
	 * reaches writeString as null.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
	}
}
