/*
 * Reports a batch of participants joining or leaving a meeting, with the meeting kept as the
 * source.
 */
package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * Participants joined or left a meeting.
 */
public class ParticipantsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final MeetingParticipant[] participants;

	public ParticipantsEvent(Meeting meeting, MeetingParticipant[] participants) {
		super(meeting);
		this.participants = participants;
	}

	public Meeting getMeeting() {
		return (Meeting) getSource();
	}

	/**
	 * Returns the very array given to the constructor, so a change made to it by one listener is
	 * seen by every later listener of the same event.
	 */
	public MeetingParticipant[] getParticipants() {
		return participants;
	}
}
