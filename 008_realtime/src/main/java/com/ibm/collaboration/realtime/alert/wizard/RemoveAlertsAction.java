/*
 * Person action that asks for OK/Cancel confirmation and then replaces the alert list of every
 * selected contact with an empty one, saving the store. It is enabled when at least one selected
 * contact has alerts enabled and holds alerts.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alert.storage.AlertStorageMgr;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Removes all alerts for the selected persons
 *
 * Presents a popup dialog asking to confirm the removal
 */
public class RemoveAlertsAction extends PersonAction {

	@Override
	public void run() {
        Shell shell = Display.getCurrent().getActiveShell();
        Image image = ImageCache.getImage(ImHub.getDefault(), "images/icon.png"); //$NON-NLS-1$
        MessageDialog dialog =  new MessageDialog(shell,
        		  Messages.alertmanager_alert_dialog_title, //dialog title
        		  image,
        		  Messages.remove_each_alert_confirm,
        		  MessageDialog.QUESTION,
        		  new String[] { IDialogConstants.OK_LABEL,  IDialogConstants.CANCEL_LABEL },
        		  0);
        // open returns the index of the pressed button, so 0 means OK; any other result leaves the
        // alerts unchanged.
        int confirmed = dialog.open();
        if (confirmed == 0) {
			for (Person person : getPersons()) {
				PersonInternal person2 = (PersonInternal)person;
				// Null entries are skipped; saveAlerts runs once for each cleared person.
				if (person2 != null) {
					person2.setAlerts (new Vector<>());
		    		AlertStorageMgr.getInstance().saveAlerts();
				}
			}
        }
	}

	@Override
	public boolean isEnabled() {
		// Returns true on the first qualifying person; an empty selection yields false.
		for (Person person : getPersons()) {
			PersonInternal person2 = (PersonInternal)person;
			if (person2 != null) {
				if (AlertUtil.isAlertsEnabled(person2)) {
	        		if (person2.hasAlerts()) {
	        			return true;
	        		}
				}
			}
		}
		return false;
	}
}
