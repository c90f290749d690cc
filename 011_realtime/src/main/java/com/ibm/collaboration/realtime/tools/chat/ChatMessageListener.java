package com.ibm.collaboration.realtime.tools.chat;

/**
 * Hears of chat messages.
 */
public interface ChatMessageListener {

	public void messageReceived(ChatEvent event);
}
