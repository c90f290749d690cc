/*
 * Carries one invitee's answer to a meeting invitation. The meeting is kept as the event source,
 * and the int reason code is passed through unchanged.
 */
package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * An invitee answered (accepted, declined) or could not be invited.
 */
public class InviteResponseEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final MeetingParticipant participant;
	private final int reason;

	public InviteResponseEvent(Meeting meeting, MeetingParticipant participant, int reason) {
		super(meeting);
		this.participant = participant;
		this.reason = reason;
	}

	public Meeting getMeeting() {
		// The cast holds because the only constructor hands a Meeting to EventObject as the
		// source.
		return (Meeting) getSource();
	}

	public MeetingParticipant getInvitee() {
		return participant;
	}

	public int getReason() {
		return reason;
	}
}
