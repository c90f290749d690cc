/*
 * Holds preference keys and their defaults for the media UI bundle. The default paths call
 * MediaUIPlugin, so this class must first load while the plug-in instance exists.
 */
package com.ibm.esupport.media.ui;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;

public class MediaPlayerConstants {
	
	public static final String BUNDLE_ID = "com.ibm.esupport.media.ui"; //$NON-NLS-1$
	public static final String PREF_LOCAL_CONTENT_PATH = "localContentPath"; //$NON-NLS-1$
	public static final String PREF_PLAYLIST_REPOSITORY_PATH = "playlistRepositoryPath"; //$NON-NLS-1$
	public static final String PREF_PLAYLIST_CONTEXT = "playlistContext"; //$NON-NLS-1$

	public static final String PREF_INFO_NO_DRAG_FOLDER = "infoNoDragFolder"; //$NON-NLS-1$

	public static final String PREF_ATTEMPT_DOWNLOAD = "attemptDownload"; //$NON-NLS-1$

	// default values for preferences
	public static final String LOCAL_CONTENT_PATH = MediaUIPlugin.getPlaylistLocalContent();
	/**
	 * Both defaults go through MediaUIPlugin.getDefault().getStateLocation(), so they resolve to
	 * the "content" and "playlists" folders under the plug-in state area.
	 */
	public static final String PLAYLIST_REPOSITORY_PATH = MediaUIPlugin.getPlaylistRepositoryPath();
	public static final String PLAYLIST_CONTEXT = UIStrings.UNTITLED_PLAYLIST;
}
