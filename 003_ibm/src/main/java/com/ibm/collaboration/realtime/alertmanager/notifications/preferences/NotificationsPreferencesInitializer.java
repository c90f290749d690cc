/*
 * Supplies defaults for two plugin preference keys, the root location and the save-file location,
 * both pointing at a NotificationsPreferences folder in the user's home directory. Each key is set
 * only when its current default is null or blank. The store is saved right after each key is set,
 * so one run saves zero, one or two times.
 */
package com.ibm.collaboration.realtime.alertmanager.notifications.preferences;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;

import java.io.File;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class NotificationsPreferencesInitializer extends AbstractPreferenceInitializer {
	
	static final String DEFAULT_ROOT_DIR = "NotificationsPreferences";
	
    public static String PREF_ROOT_LOCATION = "root.location";
    public static String PREF_SAVE_FILE_LOCATION = "save.file.location";

	public void initializeDefaultPreferences() {
		Preferences preferences = AlertManagerPlugin.getDefault().getPluginPreferences();
		
		String rootPath = preferences.getDefaultString(PREF_ROOT_LOCATION);
		if (rootPath == null || rootPath.trim().length() == 0) {
			// For example, a home directory of /home/u on Unix gives
			// /home/u/NotificationsPreferences.
			rootPath = System.getProperty("user.home") + File.separator + DEFAULT_ROOT_DIR;
			preferences.setDefault(PREF_ROOT_LOCATION, rootPath);
			AlertManagerPlugin.getDefault().savePluginPreferences();
		}
		
		String savePath = preferences.getDefaultString(PREF_SAVE_FILE_LOCATION);
		if (savePath == null || savePath.trim().length() == 0) {
			savePath = System.getProperty("user.home") + File.separator + DEFAULT_ROOT_DIR;
			// This is the same path as the root location, so both keys start out pointing at one
			// folder.
			preferences.setDefault(PREF_SAVE_FILE_LOCATION, savePath);
			AlertManagerPlugin.getDefault().savePluginPreferences();
		}
	}

}
