/*
 * Dialog-menu entry for email that forwards the selection's persons to the SendEmailAction group
 * action and runs it. The group action is obtained from PeoplePlugin at construction, and the
 * entry is always visible.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.ui.DialogActionRunnable;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class SendEmailDialogAction implements DialogActionRunnable {

	GroupAction groupAction;
	
	public SendEmailDialogAction() {
		PeoplePlugin pp = PeoplePlugin.getDefault();
		groupAction = pp.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.SendEmailAction");
	}

	public void setSelection(ISelection selection) {
		// Non-structured selections are ignored, leaving whatever persons were set before.
		if (!(selection instanceof StructuredSelection))
			return;
		StructuredSelection sSel = (StructuredSelection) selection;
		ArrayList<Person> alPeople = new ArrayList<Person>();
		// Only Person elements are kept and groups are cleared, so a selection of groups alone
		// yields an empty person array.
		for (Object o : sSel.toArray()) {
			if (o instanceof Person) {
				alPeople.add((Person) o);
			}
		}
		groupAction.setPersons(alPeople.toArray(new Person[alPeople.size()]));
		groupAction.setGroups(null);
	}

	public void run() {
		groupAction.run();
	}

	public boolean isVisible() {
		return true;
	}

	/** Returns the menu text for the action. */
	public String getLabel() {
		return Messages.emailMenuItem1;
	}

}
