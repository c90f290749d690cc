/*
 * Writes an alternateCall command as the user id, the call id, then the paused call id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.AlternateCallCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class AlternateCallCommandStub extends CallCommandStub implements AlternateCallCommandInternal {

	private String _pausedCallId;

	public void setPausedCallId(String pausedCallId) {
		_pausedCallId = pausedCallId;
	}

	public AlternateCallCommandStub() {
		super(AlternateCallCommandInternal.TYPE);
	}

	/**
	 * Calls super first, so the paused call id follows the user id and the call id that
	 * CommCommandStub and CallCommandStub write; moving it would change the order of the bytes
	 * sent.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _pausedCallId);
	}
}
