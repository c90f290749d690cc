/*
 * Emails the open chat's transcript to the chat's partners, using their directory mail addresses
 * as recipients, the chat subject as subject and the send area's current content as body.
 * Availability follows the UI plugin's email permission.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.UiPlugin;

/**
 * Provides the ability to send the chat history (transcript) via email
 * 
 * 
 */

public class SendEmailAction extends ChatWindowAction {

	@Override
	public void run() {
		ImChatWindowHandler chatWindowHandler = getChatWindowHandlerInternal();
		// The transcript is fetched with true passed in; with no transcript nothing is sent.
		IChatTranscript transcript = chatWindowHandler.getChatWindowTranscript(true);
		if (transcript == null)
			return;

		String sendToEmails = ""; //$NON-NLS-1$
		Person[] partners;

		// A one-to-one chat addresses every participant, a multi-person chat only those selected
		// in the window.
		if (!chatWindowHandler.isMultiChat()) {
			partners = chatWindowHandler.getParticipants();
		} else {
			partners = chatWindowHandler.getSelectedParticipants();
		}

		if (partners != null && partners.length > 0) {
			StringBuilder emailBuilder = new StringBuilder();
			// People without directory info or without a "MailAddress" entry are skipped, so the
			// list can end up empty.
			for (Person p : partners) {
				if (p.getDirectoryInfo() != null) {
					String email = (String) p.getDirectoryInfo().get("MailAddress"); //$NON-NLS-1$
					if (email != null) {
						emailBuilder.append(email + ","); //$NON-NLS-1$
					}
				}
			}

			sendToEmails = emailBuilder.toString();

			// strip out the trailing comma
			if (sendToEmails.endsWith(",")) { //$NON-NLS-1$
				// For example "a@x,b@y," becomes "a@x,b@y"; with no addresses at all the recipient
				// string stays empty.
				sendToEmails = sendToEmails.substring(0, sendToEmails.length() - 1);
			}
		}

		String html = ""; //$NON-NLS-1$
		StyledTextChatArea sendArea = chatWindowHandler.getSendArea();
		// Inline content is read back through getUnmixed after getMixedContent; otherwise the send
		// area's HTML is used, and without a send area the body is empty.
		if (sendArea != null && sendArea.hasInlineContent()) {
			sendArea.getMixedContent();
			html = sendArea.getUnmixed();
		} else if (sendArea != null) {
			html = sendArea.getHTML();
		}
		transcript.sendAsEmail(sendToEmails, chatWindowHandler.getChatSubject(), html);
	}

	@Override
	public boolean isEnabled() {
		return UiPlugin.getDefault().allowEmailFunction();
	}
}
