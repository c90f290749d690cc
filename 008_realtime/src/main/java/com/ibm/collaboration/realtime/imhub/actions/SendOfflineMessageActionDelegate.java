/*
 * Drives the chat person action from a single selected person. Selection changes pass that person
 * to the cached action and enable the delegate only when PeoplePlugin reports that an offline chat
 * with them is possible; running the delegate runs the chat action.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;

public class SendOfflineMessageActionDelegate extends LiveNameActionDelegate 
	implements IActionDelegate2 {

	private PersonAction pAction = null;
	
	private PersonAction getPersonAction() {
		// Fetched by ID on first use and then kept; the lookup is retried while it yields null.
		if (pAction == null)
			pAction = PeopleInternalUtil.
				getPersonAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction");
		return pAction;
	}
	
	public void run(IAction action) {
		getPersonAction().run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		
		Person[] persons = this.getSelectedPersons();
		// Exactly one selected person is required, so a null array, an empty one or several
		// persons disable the action; selecting two persons, for example, gives length 2 and
		// disables it.
		if (persons == null || persons.length != 1) {
			action.setEnabled(false);
		} else {
			getPersonAction().setPersons(persons);
			// enablement follows whether an offline chat with the selected person is possible,
			// not the enablement of the chat action
			action.setEnabled(PeoplePlugin.getDefault().canOfflineChatWith(persons[0]));
		}
		
	}

	public void init(IAction action) {
	}

	public void runWithEvent(IAction action, Event event) {
		run(action);
	}
	
	public void dispose() {
	}
}
