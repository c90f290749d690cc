/*
 * Person action that opens the alert creation wizard for one selected contact, in a wizard dialog
 * parented to the active shell.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import org.eclipse.jface.wizard.WizardDialog;

public class CreateWizardAction extends PersonAction {

    @Override
	public void run() {
		// Only the first person is used; isEnabled limits the action to a single, non-null,
		// non-telephone contact for whom AlertUtil reports alerts enabled.
		AlertMeWhenWizard wizard = new AlertMeWhenWizard(getPersons()[0]);
		wizard.setWindowTitle(Messages.create_alert_dialog_title);
		final WizardDialog wizardDlg = new WizardDialog(DisplayLoop.getDisplay().getActiveShell(), wizard);
		wizardDlg.open();
	}

    @Override
	public boolean isEnabled() {
		boolean enabled = false;
		if (isSinglePersonSelected()) {
			final PersonInternal person = (PersonInternal) getPersons()[0];
			if (person != null && ! person.isTelephoneNumber()) {
				enabled = AlertUtil.isAlertsEnabled(person);
			}
		}
		return enabled;
	}
}
