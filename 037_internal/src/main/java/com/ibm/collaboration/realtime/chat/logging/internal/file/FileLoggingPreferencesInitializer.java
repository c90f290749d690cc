/*
 * Sets default values for the chat logging plugin's preferences: the transcript root location, the
 * default save folder and the maximum days to keep transcripts. Each default is worked out from
 * the plugin's current values, the user home folder or the platform, then registered with
 * setDefault, and the plugin preferences are saved after each default it sets.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class FileLoggingPreferencesInitializer extends AbstractPreferenceInitializer {
	public static final String DEFAULT_SavedChats_DIR = "SavedChats";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {

		// root log location
		Preferences preferences = ChatLoggingApiPlugin.getDefault().getPluginPreferences();

		String rootPath = ChatLoggingApiPlugin.getDefault().getRootLocation(true);
		// Only when the plugin reports a null or blank root location does it fall back to a folder
		// under the user home and register that as the default.
		if (rootPath == null || rootPath.trim().length() == 0) {
			rootPath = new StringBuilder(String.valueOf(System.getProperty("user.home"))).append(File.separator).append("SametimeTranscripts")
					.toString();
			preferences.setDefault("root.location", rootPath);
			ChatLoggingApiPlugin.getDefault().savePluginPreferences();
		}

		String defaultSaveLocation = null;
		Preferences prefs = ChatLoggingApiPlugin.getDefault().getPluginPreferences();
		defaultSaveLocation = prefs.getDefaultString("save.file.location");
		File tryFile = new File(defaultSaveLocation);
		// An existing default save folder is kept only if it exists, is a directory and is
		// readable; otherwise the fallbacks below choose one.
		if (!tryFile.exists() || !tryFile.isDirectory() || !tryFile.canRead()) {
			defaultSaveLocation = null;
		}

		// On Windows the fallback is a folder under the user home; on other platforms the root
		// location is used instead.
		if (defaultSaveLocation == null && OSUtils.isWin32()) {
			String homePath = System.getProperty("user.home");
			defaultSaveLocation = new StringBuilder(String.valueOf(homePath)).append(File.separator).append(DEFAULT_SavedChats_DIR).toString();
		}

		if (defaultSaveLocation == null) {
			defaultSaveLocation = ChatLoggingApiPlugin.getDefault().getRootLocation();
		}
		preferences.setDefault("save.file.location", defaultSaveLocation);
		ChatLoggingApiPlugin.getDefault().savePluginPreferences();

		String storageMaxDays = prefs.getDefaultString("days.storage.max");
		// A null or blank default means none has been set yet, so only then is a value supplied.
		if (storageMaxDays == null || storageMaxDays.trim().length() == 0) {
			// default maximum number of days to keep transcripts
			storageMaxDays = "365";
			preferences.setDefault("days.storage.max", storageMaxDays);
			ChatLoggingApiPlugin.getDefault().savePluginPreferences();
		}
	}

}
