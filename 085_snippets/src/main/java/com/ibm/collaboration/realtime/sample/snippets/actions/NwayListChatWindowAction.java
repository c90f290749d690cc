/*
 * Chat window action that turns on a list extension, named by the chatpopupaddon id, for the
 * window. It then shows an information box with each participant's contact id on its own line.
 */
package com.ibm.collaboration.realtime.sample.snippets.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatActionWindowDelegate;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Consolidate chat window state to provide User Interface integration.
 * 
 * Enable the chat window list from within an action.
 *
 */
public class NwayListChatWindowAction implements ChatActionWindowDelegate {

	public void run(IAction action, ChatWindowHandler handler) {
		handler.enableListExtension("com.ibm.collaboration.realtime.sample.snippets.chatpopupaddon");		
		Person[] people = handler.getParticipants();
		// With a null participant array no box appears; an empty array still shows the heading
		// with no names.
		if (people != null) {
			// Display.getCurrent() returns a display only on the UI thread, so run is expected to
			// be called there.
			MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), SWT.OK | SWT.ICON_INFORMATION);
			StringBuffer sb = new StringBuffer();
			sb.append("People in this chat: \n\n");
			for (int i=0; i<people.length; ++i) {
				sb.append(people[i].getContactId());
				sb.append("\n");
			}
			box.setText("NwayListChatWindowAction");
			box.setMessage(sb.toString());
			box.open();
		}
	}
}
