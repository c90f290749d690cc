/*
 * Command carrying a moderator, the participants and a request id, written in that order after the
 * inherited fields.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.StartConferenceCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.io.DataOutputStream;
import java.io.IOException;

public class StartConferenceCallCommandStub extends CommCommandStub implements StartConferenceCallCommandInternal {

	private Participant _moderator;
	private Participant[] _participants;
	private Integer _requestId;

	public void setModerator(Participant moderator) {
		_moderator = moderator;
	}

	public void setParticipants(Participant[] participants) {
		_participants = participants;
	}

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public StartConferenceCallCommandStub() {
		super(StartConferenceCallCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeParticipant(out, _moderator);
		writeParticipants(out, _participants);
		// For example, a moderator plus two participants and id 9 give two strings, int 2, four
		// strings and int 9; an unset id is sent as 0 and a null moderator as two empty strings.
		out.writeInt(_requestId == null ? 0 : _requestId.intValue());
	}
}
