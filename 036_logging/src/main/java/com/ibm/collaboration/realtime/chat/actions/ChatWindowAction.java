package com.ibm.collaboration.realtime.chat.actions;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.StyledText;

/**
 * Base of the actions of a chat window's tool bar and menus. The window hands each action
 * its handler; the action is shown when isVisible and enabled when isEnabled says so.
 */
public class ChatWindowAction extends Action {

	private ChatWindowHandler _handler;
	private StyledText _styledText;

	public ChatWindowAction() {
		super();
	}

	public ChatWindowAction(int style) {
		super(null, style);
	}

	public ChatWindowAction(String text, int style) {
		super(text, style);
	}

	public void setChatWindowHandler(ChatWindowHandler handler) {
		_handler = handler;
		doEnablement();
	}

	public ChatWindowHandler getChatWindowHandler() {
		return _handler;
	}

	/** The handler as the instant chat window's handler, or null when it is another kind. */
	public ImChatWindowHandler getChatWindowHandlerInternal() {
		return _handler instanceof ImChatWindowHandler ? (ImChatWindowHandler) _handler : null;
	}

	/** The text the action works on: the one set, else the window's send area. */
	public StyledText getStyledText() {
		if (_styledText == null && getChatWindowHandlerInternal() != null) {
			return getChatWindowHandlerInternal().getSendArea();
		}
		return _styledText;
	}

	public void setStyledText(StyledText styledText) {
		_styledText = styledText;
	}

	/** Whether the action may act for the person; every person by default. */
	public boolean isCapable(Person person) {
		return true;
	}

	/** The persons the action acts for: the window's partners. */
	protected Person[] getSelectedPersons() {
		return _handler == null ? new Person[0] : _handler.getParticipants();
	}

	public boolean isVisible() {
		return true;
	}

	/** Brings the enabled state in line with isEnabled. */
	public void doEnablement() {
		setEnabled(isEnabled());
	}

	public void dispose() {
		_handler = null;
	}
}
