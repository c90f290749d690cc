/*
 * Checks that MediaPreferenceInitializer writes both folder paths and two flags into the default
 * scope of node "com.ibm.esupport.media.ui". The mocked plug-in is started first because the
 * expected paths are read from MediaUIPlugin.
 */
package com.ibm.esupport.media.ui.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.media.MediaTestSupport;
import com.ibm.esupport.media.ui.MediaUIPlugin;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.jupiter.api.Test;

/** Job: the preference page for the content and playlist folders and auto-download. */
class PreferenceJobTest {

	@Test
	void initializerSetsTheDefaultsThePageShows() throws Exception {
		MediaTestSupport.startPlugin();
		new MediaPreferenceInitializer().initializeDefaultPreferences();
		assertEquals(MediaUIPlugin.getPlaylistRepositoryPath(),
				new DefaultScope().getNode("com.ibm.esupport.media.ui").get("playlistRepositoryPath", null));

		IEclipsePreferences defaults = new DefaultScope().getNode("com.ibm.esupport.media.ui");
		assertEquals(MediaUIPlugin.getPlaylistLocalContent(), defaults.get("localContentPath", null));
		// Each default passed to get is the opposite of the expected value, so a missing key makes
		// the assertion fail.
		assertFalse(defaults.getBoolean("attemptDownload", true));
		assertTrue(defaults.getBoolean("infoNoDragFolder", false));
	}
}
