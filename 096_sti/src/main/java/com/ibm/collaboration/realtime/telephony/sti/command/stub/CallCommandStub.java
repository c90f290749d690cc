/*
 * Base of the call commands: adds the call id, which is written right after the user id and before
 * any subclass field.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.CallCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class CallCommandStub extends CommCommandStub implements CallCommandInternal {

	private String _callId;

	/**
	 * Protected, with the type passed in by each subclass, as AlternateCallCommandStub and
	 * DropCallCommandStub do.
	 */
	protected CallCommandStub(String type) {
		super(type);
	}

	public void setCallId(String callId) {
		_callId = callId;
	}

	/**
	 * Subclasses call this before writing their own fields, which keeps the call id second.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _callId);
	}
}
