package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Class for handling editing partner's action delegate.
 */
public class EditPartnerActionDelegate extends LiveNameActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Cached by getPersonAction on first successful lookup.
	 */
	private PersonAction personAction;

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	/**
	 * Runs with the persons last passed in by selectionChanged.
	 */
	public void run(IAction action) {
		PersonAction personAction = getPersonAction();
		if (personAction != null) {
			personAction.run();
		}
	}


    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        Person[] persons = getSelectedPersons();
        // Disabled when no persons are selected, before ServiceHub is initialized, or while the shared
        // action is not registered. Otherwise the selection is pushed into the shared action and its
        // isEnabled is mirrored.
        if (persons != null && persons.length > 0) {
    		if (ServiceHub.isInitialized() && getPersonAction() != null) {
    			PersonAction personAction = getPersonAction();
    			personAction.setPersons(getSelectedPersons());
    			action.setEnabled(personAction.isEnabled());
    		} else {
    			action.setEnabled(false);
    		}
        } else {
        	action.setEnabled(false);
        }
    }


	/**
	 * A null lookup result is not kept, so the lookup is retried on the next call.
	 */
	private PersonAction getPersonAction() {
		if (personAction == null) {
			personAction = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.imhub.actions.EditPartnerAction", false);
		}
		return personAction;
	}
}
