package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/** Receives the people joining and leaving a meeting. */
public interface ParticipantsListener {
	public void participantsJoined(ParticipantsEvent e);

	public void participantsLeft(ParticipantsEvent e);
}
