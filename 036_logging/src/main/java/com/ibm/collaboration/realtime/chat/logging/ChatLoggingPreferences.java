package com.ibm.collaboration.realtime.chat.logging;

import com.ibm.collaboration.realtime.chat.logging.strings.Messages;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;

/**
 * Static constants for the chat logging API preferences. 
 * 
 */
public abstract class ChatLoggingPreferences extends PreferencePage
{
	/**
	 * Service ID mapping for the Lotus Notes Chat Logging service.
	 */
	public static final String SERVICE_NOTES = "service.notes"; //$NON-NLS-1$

	/**
	 * Service ID mapping for the Microsoft Outlook Chat Logging service.
	 */
	public static final String SERVICE_OUTLOOK = "service.outlook"; //$NON-NLS-1$

	/**
	 * Service ID mapping for the file-based Chat Logging service.
	 */
	public static final String SERVICE_FILE = "service.file"; //$NON-NLS-1$

	/**
	 * These are three distinct chat-history levels; code that stores or compares them depends on
	 * these exact values.
	 */
	public static final int DEFAULT_AUTOSAVE = 0;		// Set chat history level to Save Automatically
	public static final int DEFAULT_NOSAVE = 1;			// Set chat history level to Don't Save
	public static final int DEFAULT_PROMPTSAVE = 2;		// Set chat history level to Prompt Before Saving
	
	/**
	 * -1 means the service has no entry in the combo.
	 */
	protected int comboItemNotes = -1;	// Combo position of Notes preference
	protected int comboItemOutlook = -1;// Combo position of Outlook preference
	
	/**
	 * Our page ID.
	 */
	public static final String PREFERENCE_PAGE = "com.ibm.collaboration.realtime.chat.logging.prefs"; //$NON-NLS-1$

	
	/**
	 * These keys name stored values; renaming one makes previously saved settings unreadable under
	 * the new key.
	 */
	public static final String PREF_LOGGING_SERVICE = "logging.service"; //$NON-NLS-1$
	public static final String PREF_LOGGING_ENABLED = "logging.enabled"; //$NON-NLS-1$
	public static final String PREF_LOGGING_DEFAULT = "logging.default"; //$NON-NLS-1$
	
	public static final String PREF_ROOT_LOCATION = "root.location"; //$NON-NLS-1$
	
	public static final String PREF_DELETE_OLD = "delete.old"; //$NON-NLS-1$
	public static final String PREF_SCHEDULE_DELETE = "schedule.delete.old"; //$NON-NLS-1$
	public static final String PREF_FIRST_TIME_CHAT_ASK = "firsttime.askprefs"; //$NON-NLS-1$
	public static final String PREF_DAYS_STORAGE = "days.storage.max"; //$NON-NLS-1$
	public static final String PREF_DISPLAY_CONTEXT = "display.context"; //$NON-NLS-1$
	public static final String PREF_DISPLAY_CONTEXT_BACKGROUND = "display.context.background"; //$NON-NLS-1$

	public static final String PREF_SAVE_FILE_LOCATION = "save.file.location"; //$NON-NLS-1$
	
	public static final String PREF_PROMPT_SAVE = "prompt.save"; //$NON-NLS-1$
	public static final String PREF_RESET_USER_RESETS_LOGGING_PREFS = "reset.user.resets.logging.prefs"; //$NON-NLS-1$
	public static final String PREF_PRELOAD_CHAT_HISTORY_DELAY = "preload.chat.history.delay"; //$NON-NLS-1$
	public static final String PREF_VALIDATE_PERSON_XML = "validatePersonXml"; //$NON-NLS-1$
	
	/**
	 * Windows specific preferences
	 */
	public static final String PREF_USE_DEFAULT_DIR_FOR_WIN = "useDefaultDirForWin"; //$NON-NLS-1$
	public static final String PREF_ENABLE_DELETE_FOLDER_CONTENTS = "enableDeleteFolderContents"; //$NON-NLS-1$
		
	/**
	 * This folder name is appended either to the user home or to the documents folder when
	 * building the transcript root.
	 */
	public static final String DEFAULT_TRASCRIPT_ROOT_DIR_NAME = "SametimeTranscripts"; //$NON-NLS-1$
	
	public static final String DEFAULT_SavedChats_DIR = "SavedChats"; //$NON-NLS-1$
	/**
	 * These documents-folder names are relative to user.home: "My Documents" on Windows,
	 * "Documents" elsewhere.
	 */
	public static final String DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN = "My Documents"; //$NON-NLS-1$
	public static final String DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN = "Documents"; //$NON-NLS-1$
	
	public ChatLoggingPreferences(String title) {
		// The page title always comes from Messages.prefs_chat_logging, whatever is passed in.
		super(Messages.prefs_chat_logging);
	}

	
	/**
	 * Shortcut to retrieve the chat logging preferences.
	 * 
	 * @return the preferences.
	 */
	public static Preferences getPreferences() {
		// This needs the plugin instance to exist; getDefault returns null after stop.
		return ChatLoggingApiPlugin.getDefault().getPluginPreferences();
	}

	/**
	 * Shortcut to retrieve preference store.
	 * 
	 * @return the preference store
	 */
	public static IPreferenceStore getManagedPreferenceStore()
	{
		return ChatLoggingApiPlugin.getDefault().getPreferenceStore();
	}
	
	/**
	 * @return the preferred service, as configured by the user.
	 */
	public static String getPreferredService() {
		// An unset key yields an empty string, which getValidServiceValue maps to the file
		// service.
		return getManagedPreferenceStore().getString(PREF_LOGGING_SERVICE);
	}
	
	/**
	 * Saves preferences.
	 */
	public static void savePreferences() {
		ChatLoggingApiPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * 
	 * @param preferredService
	 * @return valid service value 
	 */
	public static String getValidServiceValue(String preferredService) {
		// The match ignores case and returns the canonical constant, so "SERVICE.NOTES" gives
		// "service.notes". Null and unknown values fall back to the file service.
		if (preferredService == null) {
			return SERVICE_FILE;
		} else if (preferredService.equalsIgnoreCase(SERVICE_NOTES)) {
			return SERVICE_NOTES;
		} else if (preferredService.equalsIgnoreCase(SERVICE_OUTLOOK)){
			return SERVICE_OUTLOOK;
		} else {
			return SERVICE_FILE;
		}
	}
}
