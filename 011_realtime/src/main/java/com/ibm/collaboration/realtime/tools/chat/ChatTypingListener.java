package com.ibm.collaboration.realtime.tools.chat;

/**
 * Hears of participants starting and stopping to type.
 */
public interface ChatTypingListener {

	public void startedTyping(ChatEvent event);

	public void stoppedTyping(ChatEvent event);
}
