package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/** The chat tool of a meeting: sends text or typed data and typing notices. */
public interface ChatTool {
	public void sendMessage(String text);

	public void sendMessage(String type, String subType, byte[] msgBytes);

	public void startTyping();

	public void stopTyping();

	public void addChatMessageListener(ChatMessageListener listener);

	public void removeChatMessageListener(ChatMessageListener listener);

	public void addChatTypingListener(ChatTypingListener listener);

	public void removeChatTypingListener(ChatTypingListener listener);
}
