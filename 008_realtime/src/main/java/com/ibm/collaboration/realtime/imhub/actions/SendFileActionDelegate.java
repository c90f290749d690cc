/*
 * Send-file action on live names. Selection changes pass the selected persons to a person action
 * looked up by its file transfer id, and this delegate's enablement follows that action's
 * isEnabled; run and runWithEvent run it.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;

public class SendFileActionDelegate extends LiveNameActionDelegate implements IActionDelegate2 {

	private PersonAction pAction;
	
	/**
	 * Looked up on first use and cached, so each later call reuses the same action.
	 */
	private PersonAction getPersonAction() {
		if (pAction == null) {
			pAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.filetransfer.personAction2");
		}
		return pAction;
	}

	public void run(IAction action) {
		getPersonAction().run();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
        Person[] persons = getSelectedPersons();
        // A null or empty selection disables the action without updating the person action.
        if ((persons == null) || (persons.length <= 0)) {
            action.setEnabled(false);
            return;
        }
        getPersonAction().setPersons(persons);
        action.setEnabled(getPersonAction().isEnabled());
        
	}

	@Override
	public void init(IAction action) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		run(action);		
	}
}
