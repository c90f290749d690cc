package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.actions.ChatActionWindowDelegate;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingUtil;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The class SaveAsAction provides 2 functions.
 * 1. Delegate for action to save current conversation transcript.
 * 2. Chat window delegate for start "save transcript as" dialog.
 *
 * Provides a Save As Action for saving of the in memory current 
 * chat history.
 *
 */

public class SaveAsAction implements IWorkbenchWindowActionDelegate, ChatActionWindowDelegate {

	public void dispose() {}

	public void init(IWorkbenchWindow window) {}

	public void run(IAction action) {
		// As the Chat History window's own Save As: only with one transcript selected there (else
		// nothing to save). Null is passed through as the save target, so the viewer decides where
		// the current transcript goes.
		if (ChatHistoryViewer.hasOneTranscriptSelected()) {
			ChatHistoryViewer.getInstance().saveCurrentAs(null);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {}

	public void run(IAction action, ChatWindowHandler chatWindowHandler) {
		// The cast requires an IM chat window, and the dialog needs a first partner, which this
		// method does not check for null.
		ImChatWindowHandler imChatWindowHandler = (ImChatWindowHandler) chatWindowHandler;
		// launch the save transcript dialog
		ChatLoggingUtil.launchSaveTranscriptDialog(
				imChatWindowHandler.getShell(),
				imChatWindowHandler.getFirstPartner().getPerson(),
				imChatWindowHandler.getChatWindowTranscript(),
				imChatWindowHandler.getConversationId());
	}
}
