/*
 * Sets default values for the agent manager and run-option keys in the plugin's preference store.
 * The store returns a default only for a key with no explicitly stored value, so running this
 * again does not overwrite the user's choices.
 */
package com.ibm.esupport.managers.ui.preferences;

import com.ibm.esupport.managers.ui.TopologyManagerPlugin;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 
 * Initialize default preference values. 
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Set up the agent manager preferences to their default values 
	 */
	public void initializeDefaultPreferences()
	{
		IPreferenceStore prefs = ((TopologyManagerPlugin)TopologyManagerPlugin.getDefault()).getPreferenceStore();
		// These false defaults leave remote access, background running and agent manager
		// registration (set below) off until the user turns them on.
		prefs.setDefault(PreferenceConstants.ENABLE_REMOTE_ACCESS,false);
		prefs.setDefault(PreferenceConstants.RUN_IN_BACKGROUND,false);
		prefs.setDefault(PreferenceConstants.AGENT_MGR_HOSTNAME, UIStrings.PreferenceInitializer_DEFAULT_LOCALHOST);
		// The port default is stored as a String, not an int.
		prefs.setDefault(PreferenceConstants.AGENT_MGR_PORT, "9513");
		prefs.setDefault(PreferenceConstants.AGENT_MGR_USERNAME, UIStrings.PreferenceInitializer_DEFAULT_USERNAME);
		prefs.setDefault(PreferenceConstants.AGENT_MGR_PASSWORD, UIStrings.PreferenceInitializer_DEFAULT_PASSWORD);
		prefs.setDefault(PreferenceConstants.REGISTER_WITH_AGENT_MANAGER, false);
		prefs.setDefault(PreferenceConstants.AGENT_MGR_FEATURE, UIStrings.PreferenceInitializer_DEFAULT_FEATURE);
		prefs.setDefault(PreferenceConstants.AGENT_CONNECT_TIMEOUT, UIStrings.PreferenceInitializer_DEFAULT_TIMEOUT);
	}
	
}
