package com.ibm.collaboration.realtime.chat.actions;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;

/**
 * A chat window action that works on rich text; it is enabled only while the chat allows
 * rich text.
 */
public class RichTextAction extends ChatWindowAction {

	public RichTextAction() {
		super(AS_CHECK_BOX);
	}

	public boolean isEnabled() {
		ImChatWindowHandler handler = getChatWindowHandlerInternal();
		return handler != null && handler.isRichTextEnabled();
	}
}
