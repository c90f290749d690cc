/*
 * Adapts the registered remove-alerts person action to a live-name action delegate. Each selection
 * change passes the selected persons to it and mirrors its enabled state, and run forwards to it.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Delegates to the contact specific remove alerts action
 */
public class RemoveAlertsActionDelegate extends LiveNameActionDelegate {
	private PersonAction removeAction;

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
    	Person[] selectedPersons = getSelectedPersons();
    	// A null or empty selection disables the action without looking it up.
    	if (selectedPersons != null && selectedPersons.length > 0) {
    		PersonAction action2 = getPersonAction();
    		action2.setPersons(selectedPersons);
    		action.setEnabled(action2.isEnabled());
    	} else {
    		action.setEnabled(false);
    	}
	}

    public void run(IAction action) {
    	getPersonAction().run();
    }

	@SuppressWarnings("deprecation")
	private PersonAction getPersonAction() {
		// The action is looked up by id on first use and cached; later selections reuse the same
		// action instance.
		if (removeAction == null) {
			removeAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.alert.wizard.removeAlerts");
		}
		return removeAction;
	}
}
