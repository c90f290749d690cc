/*
 * Person action that adds a one-time bubble alert with event code 1 to a single contact and saves
 * the alert store. It is enabled only when alerts are allowed for that contact and no alert with
 * event 1 exists yet, so repeated use does not stack duplicates.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alert.storage.AlertStorageMgr;
import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.alerts.Alert;

import java.util.Vector;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * quick action to implement "alert me when online"
 *
 */
 public class QuickAlertOnlineAction extends PersonAction {

	@SuppressWarnings("unchecked")
    @Override
	public void run() {
		Alert newAlert = new Alert();
		final PersonInternal person = (PersonInternal) getPersons()[0];
		if (person != null) {
			newAlert.setBubble(true);
			newAlert.setEvent(1);
			newAlert.setRecurring(false);
			newAlert.setSelectDefaultSoundPath(true);
			// The sound file, and whether to play it, come from the alert manager preferences
			// under the pref_event_6 keys.
			IPreferenceStore prefStore = AlertManagerPlugin.getDefault().getPreferenceStore();
			newAlert.setNewSoundPath(prefStore.getString("pref_event_6_soundfile")); //$NON-NLS-1$
			newAlert.setDefaultToneSetting((prefStore.getBoolean("pref_event_6_playsound"))); //$NON-NLS-1$

			// The new alert is appended to a copy of the alert vector and the copy is set back on
			// the person, leaving the vector returned by getAlerts unmodified.
			Vector<Alert> contactAlerts = (Vector<Alert>) person.getAlerts().clone();
			contactAlerts.add(newAlert);
			person.setAlerts(contactAlerts);
    		// Saved right away, so the alert persists without further calls.
    		AlertStorageMgr.getInstance().saveAlerts();
		}
	}

    @Override
	public boolean isEnabled() {
    	boolean isCreateEnabled = false;
    	if (isSinglePersonSelected()) {
			final PersonInternal person = (PersonInternal) getPersons()[0];
    		if (person != null && ! person.isTelephoneNumber()) {
				isCreateEnabled = AlertUtil.isAlertsEnabled(person);
    			if (isCreateEnabled && person.hasAlerts()) {
	    			//search existing alerts for event 1 -- only enable button if event 1 is not set
    				for (final Object existingAlert : person.getAlerts()) {
						if (((Alert) existingAlert).getEvent() == 1) {
	    					isCreateEnabled = false;
	    					break;
	    				}
	    			}
    			}
    		}
    	}
    	return isCreateEnabled;
    }

}
