/*
 * Registers defaults in the scheduler plugin's preference store: "enabled" defaults to true and
 * "schedule" to "on-startup". NotificationsPreferencePage treats an empty value for either key as
 * these same choices. No defaults are set for day or hour here.
 */
package com.ibm.esupport.notification.ui.preferences;

import com.ibm.esupport.notification.ui.UpdateSchedulerPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default update preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = UpdateSchedulerPlugin.getDefault().getPreferenceStore();
		store.setDefault("enabled", true); //$NON-NLS-1$
		store.setDefault("schedule", "on-startup"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
