/*
 * Ties a workbench action to the notification person action. Selection changes pass the selected
 * persons to that action and copy its enablement, and running the delegate, directly or through
 * runWithEvent, runs the person action.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;

public class SendNotificationActionDelegate extends LiveNameActionDelegate 
	implements IActionDelegate2 {

	private PersonAction pAction;
	
	private PersonAction getPersonAction() {
		
		// The action is looked up once by ID and cached; if the lookup returns null it is tried
		// again on the next call.
		if (pAction == null)
			pAction = PeopleInternalUtil.
					getPersonAction("com.ibm.collaboration.realtime.notifications.actions.SendNotificationAction");
		return pAction;
	}
	
	public void run(IAction action) {
		
		getPersonAction().run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
		super.selectionChanged(action, selection);
		
		Person[] persons = this.getSelectedPersons();
		
		// An empty or null selection disables the action and skips setPersons on the cached person
		// action.
		if (persons == null || persons.length <= 0) {
			action.setEnabled(false);
		} else {
			getPersonAction().setPersons(persons);
			action.setEnabled(getPersonAction().isEnabled());
		}
		
	}

	public void init(IAction action) {
		// same label as the announcement item of the send menus
		action.setText(Messages.announcementMenuItem);
	}

	public void runWithEvent(IAction action, Event event) {
		run(action);
	}
	
	public void dispose() {
	}
}
