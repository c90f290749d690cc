/*
 * Call command that adds a single participant after the inherited call fields, written as an id
 * string followed by an address URI string.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.PBXConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.io.DataOutputStream;
import java.io.IOException;

public class PBXConferenceCommandStub extends CallCommandStub implements PBXConferenceCommandInternal {

	private Participant _participant;

	public void setParticipant(Participant participant) {
		_participant = participant;
	}

	public PBXConferenceCommandStub() {
		super(PBXConferenceCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		// A null participant still writes two empty strings, so the message keeps the same number
		// of fields.
		writeParticipant(out, _participant);
	}
}
