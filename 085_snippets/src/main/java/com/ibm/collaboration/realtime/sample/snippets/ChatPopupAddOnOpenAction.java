/*
 * Chat window action that toggles the pop-up message area: it hides the area when it is showing,
 * and otherwise creates it at size 150 from the add-on registered under the chatpopupaddon id.
 */
package com.ibm.collaboration.realtime.sample.snippets;

import com.ibm.collaboration.realtime.chat.actions.ChatActionWindowDelegate;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;

import org.eclipse.jface.action.IAction;

/**
 * Opener for the pop-up add-on.
 *
 */
public class ChatPopupAddOnOpenAction implements ChatActionWindowDelegate {

	/**
	 * Toggle display of pop-up.
	 */
	public void run(IAction action, ChatWindowHandler handler) {
		if (handler.isPopupVisible()) {
			handler.hidePopupMessageArea();
		} else {
			handler.createPopupMessageArea("com.ibm.collaboration.realtime.sample.snippets.chatpopupaddon", 150);
		}
	}
	
}
