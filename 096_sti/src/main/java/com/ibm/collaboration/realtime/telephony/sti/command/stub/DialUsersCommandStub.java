/*
 * Writes dialUsersConference as the user id, the conference id, the dialed user id, then the
 * participant array through writeParticipants.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DialUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.io.DataOutputStream;
import java.io.IOException;

public class DialUsersCommandStub extends CommCommandStub implements DialUsersCommandInternal {

	private String _conferenceId;
	/**
	 * Separate from the inherited community user id, which is written before it.
	 */
	private String _userId;
	private Participant[] _participants;

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

	/**
	 * Stores the caller's array itself, so changes made to it before the command is written still
	 * reach the output.
	 */
	public void setParticipants(Participant[] participants) {
		_participants = participants;
	}

	public DialUsersCommandStub() {
		super(DialUsersCommandInternal.TYPE);
	}

	/**
	 * The strings go first and the array last; keep this order, since a DataOutputStream stream
	 * carries no field names, only positions.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _conferenceId);
		writeString(out, _userId);
		writeParticipants(out, _participants);
	}
}
