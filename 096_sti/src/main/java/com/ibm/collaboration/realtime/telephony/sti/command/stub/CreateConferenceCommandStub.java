/*
 * Writes createConferenceCall as the user id, then the moderator through writeParticipant, then a
 * four-byte request id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.CreateConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.io.DataOutputStream;
import java.io.IOException;

public class CreateConferenceCommandStub extends CommCommandStub implements CreateConferenceCommandInternal {

	private Participant _moderator;
	private Integer _requestId;

	public void setModerator(Participant moderator) {
		_moderator = moderator;
	}

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public CreateConferenceCommandStub() {
		super(CreateConferenceCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeParticipant(out, _moderator);
		// A null request id goes out as 0, so null and 0 look the same on the wire; an id of 7 is
		// written as the bytes 00 00 00 07, high byte first.
		out.writeInt(_requestId == null ? 0 : _requestId.intValue());
	}
}
