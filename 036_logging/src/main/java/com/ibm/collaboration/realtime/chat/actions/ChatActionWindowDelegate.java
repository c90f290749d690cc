package com.ibm.collaboration.realtime.chat.actions;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;

import org.eclipse.jface.action.IAction;

/**
 * An action of a chat window given as a delegate class: it runs with the window's handler.
 */
public interface ChatActionWindowDelegate {

	public void run(IAction action, ChatWindowHandler handler);
}
