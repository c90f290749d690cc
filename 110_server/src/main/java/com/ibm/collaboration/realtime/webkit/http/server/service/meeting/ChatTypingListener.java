package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/** Receives the typing notices of a meeting's chat tool. */
public interface ChatTypingListener {
	public void startedTyping(ChatEvent e);

	public void stoppedTyping(ChatEvent e);
}
