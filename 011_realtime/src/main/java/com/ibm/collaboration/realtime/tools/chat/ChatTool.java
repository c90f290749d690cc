package com.ibm.collaboration.realtime.tools.chat;

import com.ibm.collaboration.realtime.meeting.Tool;

/**
 * The chat tool of a meeting: sends text or typed data and typing notices.
 */
public interface ChatTool extends Tool {

	public void sendMessage(String text);

	public void sendMessage(String type, String subType, byte[] msgBytes);

	public void startTyping();

	public void stopTyping();

	public void addChatMessageListener(ChatMessageListener listener);

	public void removeChatMessageListener(ChatMessageListener listener);

	public void addChatTypingListener(ChatTypingListener listener);

	public void removeChatTypingListener(ChatTypingListener listener);
}
