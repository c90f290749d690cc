/*
 * Chat window action that opens the history of the window's first partner, doing nothing when
 * there is none. It is enabled only when the preferred logging service is file or Outlook.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;

/**
 * Provides action for viewing chat history
 * 
 */

public class ShowChatHistoryAction extends ChatWindowAction {

	@Override
	public void run() {
		ImChatWindowHandler chatWindowHandler = getChatWindowHandlerInternal();
		if (chatWindowHandler.getFirstPartner() != null)
			ChatHistoryViewer.open(chatWindowHandler.getFirstPartner().getPerson());
	}

	@Override
	public boolean isEnabled() {
		String preferred = ChatLoggingPreferences.getPreferredService();
		// Unlike ShowChatHistory, no limit on the persons count applies here.
		return "service.file".equals(preferred) || "service.outlook".equals(preferred); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
