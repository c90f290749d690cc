/*
 * Computes default values for the chat history root location and the saved-chats location and
 * registers them as preference-store defaults. It needs the plugin instance to exist, since it
 * reads the store and getRootLocation(true) through ChatLoggingApiPlugin.getDefault(). The save
 * location first has a leading ${user.home} or other ${...} variable expanded. It is then made
 * absolute under the user home, and falls back to a Documents/SavedChats path under the user home
 * when that directory is not readable.
 */
package com.ibm.collaboration.realtime.chat.logging;

import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.util.EnvVariableResolver;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

/**
 * Sets defaults preferences for the file/.lsf based approach for logging chats.
 * Specifically, the service and the chat history location will be set.
 * 
 */
public class FileLoggingPreferencesInitializer extends AbstractPreferenceInitializer
{
	private static final Logger logger = Logger.getLogger(FileLoggingPreferencesInitializer.class.getName());

	public static final String DEFAULT_SavedChats_DIR = "SavedChats"; //$NON-NLS-1$
	public static final String DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN = "My Documents"; //$NON-NLS-1$
	public static final String DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN = "Documents"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public FileLoggingPreferencesInitializer() {
		super();
	}

	
	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = ChatLoggingApiPlugin.getDefault().getPreferenceStore();
		
		// root location
		String rootLocation = ChatLoggingApiPlugin.getDefault().getRootLocation(true);
	
		// Only a blank default root triggers computing one from getDefaultRootPath; a non-blank
		// default root is left exactly as it was set.
		if (rootLocation == null || rootLocation.trim().length() == 0) {
			rootLocation = ChatLoggingApiPlugin.getDefaultRootPath();
			store.setDefault(ChatLoggingPreferences.PREF_ROOT_LOCATION, rootLocation);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.prefInitChatHistoryRootDir, rootLocation));
			}
		}	
		
		// save file location
		String saveFileLocation = store.getDefaultString(ChatLoggingPreferences.PREF_SAVE_FILE_LOCATION);
		// With no default set, a relative path is chosen, for example My Documents plus SavedChats
		// on Windows; it is anchored under user.home further down.
		if (saveFileLocation == null || saveFileLocation.equals("")) //$NON-NLS-1$
		{
			if (OSUtils.isWin32())
				saveFileLocation = ChatLoggingPreferences.DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN + File.separator + ChatLoggingPreferences.DEFAULT_SavedChats_DIR;
			else
				saveFileLocation = ChatLoggingPreferences.DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN + File.separator +ChatLoggingPreferences.DEFAULT_SavedChats_DIR;
		}
		else if (saveFileLocation.trim().startsWith("${")) //$NON-NLS-1$
		{
			if (saveFileLocation.trim().startsWith(ChatLoggingApiPlugin.USER_HOME_VARIABLE)) {
				String path = saveFileLocation.trim().substring(ChatLoggingApiPlugin.USER_HOME_VARIABLE.length());
				saveFileLocation = System.getProperty("user.home") + path;
			} else {
				// The variable name is everything before the first File.separator, so for
				// ${X}<sep>chats the name is ${X} and <sep>chats is appended to the resolved
				// value.
				String variableName = saveFileLocation.trim().indexOf(File.separator) < 0 ? saveFileLocation.trim() : saveFileLocation.trim().substring(0, saveFileLocation.trim().indexOf(File.separator));
				saveFileLocation = EnvVariableResolver.getSystemEnvVariable(variableName) + //$NON-NLS-1$ 
					(saveFileLocation.trim().substring(variableName.length()));
			}
		}
		
		File dir = new File(saveFileLocation);
		if (!dir.isAbsolute()) {
			// Avoids a doubled separator: a path that already starts with a separator is
			// concatenated directly, otherwise one is inserted after user.home.
			if (saveFileLocation.startsWith(File.separator)) {
				saveFileLocation = System.getProperty("user.home") + saveFileLocation;		
			} else {
				saveFileLocation = System.getProperty("user.home") + File.separator + saveFileLocation;	
			}
		} 
		dir = new File(saveFileLocation);
		// A missing, non-directory or unreadable location is discarded so the fixed fallback below
		// is used; nothing is created on disk here.
		if (! dir.exists() || ! dir.isDirectory() || ! dir.canRead()) {
			saveFileLocation = null;
		}
		if (saveFileLocation == null) {
			if (OSUtils.isWin32())
				saveFileLocation = System.getProperty("user.home")+ File.separator + ChatLoggingPreferences.DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN+ File.separator + ChatLoggingPreferences.DEFAULT_SavedChats_DIR;
			else
				saveFileLocation = System.getProperty("user.home")+ File.separator + ChatLoggingPreferences.DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN + File.separator +ChatLoggingPreferences.DEFAULT_SavedChats_DIR;
		}
		
		// Only the default is set; a value the user stored under this key still takes precedence
		// over it.
		store.setDefault(ChatLoggingPreferences.PREF_SAVE_FILE_LOCATION, saveFileLocation);	
		
		// Flush default preferences so they get saved.
		ChatLoggingApiPlugin.getDefault().savePluginPreferences();
	}
}
