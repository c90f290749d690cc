/*
 * Opens chat history for the resolved person by posting an OpenChatHistory message event to the
 * MessageProcessor. The event carries the person's contact id as partnerID and the person's
 * community id. It is posted only when the preferred chat logging service is the file or Outlook
 * service. Otherwise an error dialog is shown. selectionChanged disables the action under any
 * other service, and the run method checks again when it runs.
 */
package com.ibm.collaboration.realtime.livetext.actions;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.livetext.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;

/**
 * Class to fire a show chat History action event.
 * 
 */
public class LiveTextChatHistoryAction extends LiveTextPersonActionDelegate {

	public LiveTextChatHistoryAction() {
	}

	public void runLiveTextPersonAction() {
		if (isChatLoggingServiceSupported()) {
			MessageEvent messageEvent = new MessageEvent(
					MessageEventConstants.OpenChatHistory);
			messageEvent.setProperty("partnerID", getPerson() //$NON-NLS-1$
					.getContactId());
			messageEvent.setProperty("communityId", getPerson() //$NON-NLS-1$
					.getCommunityId());
			// The action only posts the event; opening the history is left to whatever handles
			// OpenChatHistory.
			MessageProcessor.getInstance().postMessageEvent(messageEvent);
		} else {
			MessageDialog.openError(Display.getCurrent().getActiveShell(),
					Messages.cannotLaunchChatHistoryTitle,
					Messages.cannotLaunchChatHistory);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		action.setEnabled(isChatLoggingServiceSupported());
	}

	/**
	 * 
	 * @return true if current chat logging service supports showing chat
	 *         history, currently only file and Outlook logging are supported.
	 */
	private boolean isChatLoggingServiceSupported() {
		// A null id fails both literal equals checks, so having no preferred service counts as
		// unsupported.
		String id = ChatLoggingPreferences.getPreferredService();
		if (!"service.file".equals(id) //$NON-NLS-1$
				&& !"service.outlook".equals(id)) { //$NON-NLS-1$
			return false;
		}
		return true;
	}

}
