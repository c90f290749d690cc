/*
 * Connects a workbench action contribution to the buddy list's ChatAction. The ChatAction is
 * fetched by class name from BuddyListUtil on first use and cached; selectionChanged pushes the
 * selected persons into it and mirrors its enablement onto the contributed action, while run and
 * runWithEvent just delegate to it.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ChatActionDelegate extends LiveNameActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate
{
	private PersonAction chatAction;
	
	public ChatActionDelegate() {
		super();
	}

	@Override
	public void init(IWorkbenchWindow window) {}

	@Override
	public void run(IAction action) {
		PersonAction chat_action = getChatAction();
		chat_action.run();		
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Until ServiceHub is initialised the action stays disabled and the ChatAction is not
		// fetched.
		if (ServiceHub.isInitialized()) {
			PersonAction chat_action = getChatAction();
			chat_action.setPersons(getSelectedPersons());
			action.setEnabled(chat_action.isEnabled());
		} else {
			action.setEnabled(false);
		}
		
	}	
	
	@Override
	public void init(IAction action) {
		action.setText(Messages.chatMenuItem);
	}

	private PersonAction getChatAction() {
		if (chatAction==null) {
			chatAction =  BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction", false);
		}
		return chatAction;
	}

	@Override
	public void dispose() {	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		run(action);	
	}
}
