package com.ibm.collaboration.realtime.chatwindow.addon;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;

/**
 * A part's view shown beside a chat window, told which window it serves.
 */
public interface ChatWindowExtension {

	public ChatWindowHandler getChatWindowHandler();

	public void setChatWindowHandler(ChatWindowHandler handler);
}
