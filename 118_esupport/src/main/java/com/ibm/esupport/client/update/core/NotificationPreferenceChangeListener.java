/*
 * Listens for preference changes and, on each one, asks the shared ISAUpdateManager instance to
 * reset its remote sites, then reads the event's new value, old value and source.
 */
package com.ibm.esupport.client.update.core;

import org.eclipse.core.runtime.Preferences;

public class NotificationPreferenceChangeListener implements
		Preferences.IPropertyChangeListener {

	public void propertyChange(Preferences.PropertyChangeEvent event) {
		// modify remote sites
		ISAUpdateManager.getInstance().resetRemoteSites();
		Object newValue = event.getNewValue();
		Object oldValue = event.getOldValue();
		Object source = event.getSource();
		
		if (source instanceof Preferences) {
		String name = ((Preferences)source).toString();
		}
		
		String property = source.toString();
	}
}
