/*
 * Sets defaults in the plugin's preference store: the specified-password flag is stored as the
 * string "false" and the Notes password as empty.
 */
package com.ibm.collaboration.realtime.notes.preferences;

import com.ibm.collaboration.realtime.notes.LotusNotesPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = LotusNotesPlugin.getDefault()
				.getPreferenceStore();
		store.setDefault(PreferenceConstants.P_USE_SPECIFIED_PASSWORD,
				"false"); //$NON-NLS-1$
		// An empty default matches what the preference page writes when the credential store holds
		// no password, since it masks an empty password to "".
		store.setDefault(PreferenceConstants.P_NOTES_PASSWORD,
				"");		
	}
}
