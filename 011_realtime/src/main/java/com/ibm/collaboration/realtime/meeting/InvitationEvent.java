/*
 * Immutable event for an invitation: the meeting is the event source, and getMeeting reads it
 * back.
 */
package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * I was invited to a meeting, or a partner opened a one-to-one chat with me.
 */
public class InvitationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final MeetingParticipant sender;
	private final String message;
	private final int numberOfInvitees;
	private final boolean oneOnOne;

	/**
	 * The meeting must not be null, since EventObject rejects a null source; numberOfInvitees and
	 * oneOnOne are stored exactly as the caller gives them.
	 */
	public InvitationEvent(Meeting meeting, MeetingParticipant sender, String message, int numberOfInvitees,
			boolean oneOnOne) {
		super(meeting);
		this.sender = sender;
		this.message = message;
		this.numberOfInvitees = numberOfInvitees;
		this.oneOnOne = oneOnOne;
	}

	public Meeting getMeeting() {
		return (Meeting) getSource();
	}

	public MeetingParticipant getSender() {
		return sender;
	}

	public String getMessage() {
		return message;
	}

	public int getNumberOfInvitees() {
		return numberOfInvitees;
	}

	public boolean isOneOnOne() {
		return oneOnOne;
	}
}
