/*
 * Command naming a conference and the participants in it to unmute, written in that order after
 * the inherited fields.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.UnmuteUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.io.DataOutputStream;
import java.io.IOException;

public class UnmuteUsersCommandStub extends CommCommandStub implements UnmuteUsersCommandInternal {

	private String _conferenceId;
	private Participant[] _participants;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public void setParticipants(Participant[] participants) {
		_participants = participants;
	}

	public UnmuteUsersCommandStub() {
		super(UnmuteUsersCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
		// Writes an int count followed by an id and address URI per participant; for example, one
		// participant gives 1 and two strings, and a null array gives only 0.
		writeParticipants(out, _participants);
	}
}
