package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/** Receives the messages of a meeting's chat tool. */
public interface ChatMessageListener {
	public void messageReceived(ChatEvent e);

	public void messageSendFailed(ChatEvent e);

	public void messageSent(ChatEvent e);
}
