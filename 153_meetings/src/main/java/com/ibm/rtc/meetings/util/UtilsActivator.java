/*
 * Plug-in activator that holds the plug-in id and preference key constants.
 */
package com.ibm.rtc.meetings.util;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

/**
 * The activator class controls the plug-in life cycle
 */
public class UtilsActivator extends RtcUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.utils";
	
	public static final String ALTERNATE_LOGIN_TOKEN_PREF_ID = "alternateLoginTokenID";
	public static final String TOKEN_ONLY = "tokenOnly";
	public static final String SC_FEDERATED_LOGIN_ENABLED = "scFedratedLoginEnabled"; 
	
	private static UtilsActivator plugin;

	/**
	 * The constructor
	 */
	public UtilsActivator() {
		// getDefault returns the most recently constructed instance, or null before any
		// construction.
		plugin = this;
	}

	public static UtilsActivator getDefault() {
		return plugin;
	}
	

}
