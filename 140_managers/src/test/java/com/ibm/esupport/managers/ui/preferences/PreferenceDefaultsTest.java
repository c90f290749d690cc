package com.ibm.esupport.managers.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.managers.ui.TopologyManagerPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

/** The agent manager settings start from defaults the preference page accepts and registration can use. */
class PreferenceDefaultsTest {

	@Test
	void agentManagerDefaultsAreUsableValues() {
		final IPreferenceStore store = new PreferenceStore();
		new TopologyManagerPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		new PreferenceInitializer().initializeDefaultPreferences();

		assertEquals("localhost", store.getDefaultString(PreferenceConstants.AGENT_MGR_HOSTNAME));
		int timeout = Integer.parseInt(store.getDefaultString(PreferenceConstants.AGENT_CONNECT_TIMEOUT));
		assertTrue(timeout >= 1 && timeout <= 3600, "the page accepts 1 to 3600 seconds: " + timeout);
		// the user name is one of the page's two radio values, and the feature goes with it
		assertEquals("ISAAdmin", store.getDefaultString(PreferenceConstants.AGENT_MGR_USERNAME));
		assertEquals("ISAAdmin", store.getDefaultString(PreferenceConstants.AGENT_MGR_FEATURE));
		assertEquals("", store.getDefaultString(PreferenceConstants.AGENT_MGR_PASSWORD));
	}
}
