package com.ibm.collaboration.realtime.meeting;

/**
 * Hears of participants joining and leaving a meeting.
 */
public interface ParticipantsListener {

	public void participantsJoined(ParticipantsEvent event);

	public void participantsLeft(ParticipantsEvent event);
}
