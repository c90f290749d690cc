/*
 * Command naming a conference and the participants to hang up in it. Both are set through setters
 * before writeTo and are written in that order after the inherited fields.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.HangupUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.io.DataOutputStream;
import java.io.IOException;

public class HangupUsersCommandStub extends CommCommandStub implements HangupUsersCommandInternal {

	private String _conferenceId;
	private Participant[] _participants;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public void setParticipants(Participant[] participants) {
		_participants = participants;
	}

	public HangupUsersCommandStub() {
		super(HangupUsersCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
		// Writes the participant count, then an id and an address URI for each participant; for
		// example, two participants give 2 followed by four strings, and a null array gives just
		// 0.
		writeParticipants(out, _participants);
	}
}
