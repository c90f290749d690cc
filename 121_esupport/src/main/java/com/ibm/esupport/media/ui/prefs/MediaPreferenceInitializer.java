/*
 * Sets the built-in fallback values for the media UI's preference keys in the default scope under
 * the plugin's node id, so that any key no other scope sets reads as these values; it writes three
 * paths from constants and two boolean flags, then syncs and flushes the node.
 */
package com.ibm.esupport.media.ui.prefs;

import com.ibm.esupport.media.ui.MediaPlayerConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Provide default values for media preferences.
 * 
 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
 */

public class MediaPreferenceInitializer extends AbstractPreferenceInitializer {

	public MediaPreferenceInitializer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Default-scope values are what a key reads as when no instance or configuration scope
		// stores it; the node name must match the one the preference page reads.
		IEclipsePreferences node = new DefaultScope().getNode("com.ibm.esupport.media.ui");
		node.put("localContentPath", MediaPlayerConstants.LOCAL_CONTENT_PATH);
		node.put("playlistRepositoryPath", MediaPlayerConstants.PLAYLIST_REPOSITORY_PATH);
		node.put("playlistContext", MediaPlayerConstants.PLAYLIST_CONTEXT);
		// Downloading is off until the user turns it on from the preference page.
		node.putBoolean("attemptDownload", false);
		node.putBoolean("infoNoDragFolder", true);
		try {
			// The node is synced with its backing store before being flushed to it.
			node.sync();
			node.flush();
		} catch (BackingStoreException e) {
		}		
	}
}
