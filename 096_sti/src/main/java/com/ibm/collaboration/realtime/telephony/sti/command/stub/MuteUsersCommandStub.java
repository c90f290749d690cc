/*
 * Command naming a conference and the participants in it to mute, written in that order after the
 * inherited fields.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.MuteUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.io.DataOutputStream;
import java.io.IOException;

public class MuteUsersCommandStub extends CommCommandStub implements MuteUsersCommandInternal {

	private String _conferenceId;
	private Participant[] _participants;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public void setParticipants(Participant[] participants) {
		_participants = participants;
	}

	public MuteUsersCommandStub() {
		super(MuteUsersCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
		// Sent as an int count followed by an id and address URI pair per participant; for
		// example, three participants give 3 and six strings. A null array sends count 0 and no
		// pairs.
		writeParticipants(out, _participants);
	}
}
