package com.ibm.collaboration.realtime.appshare85tk;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * App sharing plugin.
 *  
 */
public class AppsharePlugin extends AbstractUIPlugin {
	
	//Properties used to configure alternate Meeting server based on the Eclipse Preferences
	public static final String PREFS_USE_ALTERNATE_MEETING_SERVER="useAlternateMeetingServer";
	/**
	 * Renaming any of these key strings means values already saved under the old name are no
	 * longer read.
	 */
	public static final String PREFS_ALTERNATE_COMMUNITY_SERVER_NAME="alternateCommunityServerName";
	public static final String PREFS_ALTERNATE_COMMUNITY_USE_TOKENS="alternateCommunityServerUseTokens";
	public static final String PREFS_ALTERNATE_MEETING_SERVER_NAME="alternateMeetingServerName";
	public static final String PREFS_ALTERNATE_MEETING_SERVER_URL="alternateMeetingServerURL";
	public static final String PREFS_ALTERNATE_MEETING_SERVER_PORT="alternateMeetingServerPort";
	public static final String PREFS_ALTERNATE_MEETING_SERVER_PROTOCOL="alternateMeetingServerProtocol";
	public static final String PREFS_ALTERNATE_MEETING_SERVER_USESSLFORLOGIN ="alternateMeetingServerUseSSLForLogin";
	public static final String PREFS_ALTERNATE_MEETING_PROXY_HOST ="alternateMeetingProxyHost";
	public static final String PREFS_ALTERNATE_MEETING_PROXY_PORT ="alternateMeetingProxyPort";

	/** The singleton instance. */
	private static AppsharePlugin plugin;

	/**
	 * Get singleton access.
	 * 
	 * @return Singleton instance
	 */
	public static AppsharePlugin getDefault() {
		// Null until the platform constructs this plugin; AppshareAlternateHost reads its
		// preferences through this instance.
		return plugin;
	}

	/**
	 * Perform default super behavior, and make the plugin object the current
	 * instance.
	 */
	public AppsharePlugin() {
		super();
		// The most recently constructed instance becomes the singleton, so getDefault returns it
		// from here on.
		plugin = this;
	}
}
