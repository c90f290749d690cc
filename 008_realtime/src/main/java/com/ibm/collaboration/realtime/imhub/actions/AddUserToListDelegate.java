/*
 * Adds a single selected live-name person to the buddy list through the create-contact wizard. The
 * action is enabled only when exactly one non-anonymous person is selected, and it is refused with
 * the limit dialog when the contact list is full. If there is no active shell, the wizard is built
 * without one.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.addpartnerwizard.CreateWizardAction;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;

/**
 * Add the selected user to the buddy list
 */
public class AddUserToListDelegate extends LiveNameActionDelegate implements IActionDelegate2 {
	

	public AddUserToListDelegate() {
	}

	public void dispose() {
	}

	/**
	 * Text and tooltip are set once when the delegate is bound to its action.
	 */
	public void init(IAction action) {
		action.setText(Messages.addContact);
		action.setToolTipText(Messages.addContactToolTip);
	}

	/**
	 * The event is not used; this simply forwards to run.
	 */
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	public void run(IAction action) {
		// A full contact list stops the wizard before it opens.
		if (BuddyListSizeHelper.getInstance().isAtOrAboveLimit()) {
			BuddyListSizeHelper.getInstance().openContactListLimitDialog();
			return;
		}
		CreateWizardAction createWizardAction = null;
		// The active shell can be null, for example when no window of this display has focus, so
		// the constructor without a shell is used then.
		Shell shell = Display.getDefault().getActiveShell();
		if (shell != null) {
			// Uses the first selected person; selectionChanged keeps the action enabled only when
			// exactly one person is selected.
			createWizardAction = new CreateWizardAction(shell, this.getSelectedPersons()[0]);
		}
		else {
			createWizardAction = new CreateWizardAction(this.getSelectedPersons()[0]);
		}
		createWizardAction.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// The superclass updates the selected persons first, and only then is enablement
		// recomputed from them.
		action.setEnabled(isEnabled( getSelectedPersons() ));
	}

	/**
	 * Zero or two-plus persons give false, one anonymous person gives false, and one named person
	 * gives true.
	 */
	private boolean isEnabled(Person[] selectedPersons) {
		boolean visible = false;

		// Only enabled if one person selected
		if (selectedPersons.length == 1) {
			if (PeopleUtil.isAnonymous(selectedPersons[0])) {
				visible = false;
			} else {
				visible = true;
			}
		}
		return visible;
	}
}
