package com.ibm.collaboration.realtime.people.ui;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {
	
	/**
	 * Key of the business card authentication user name
	 */
	public static final String P_AUTH_USERNAME = "bizcard_auth_username";
	/**
	 * Key of the business card authentication password
	 */
	public static final String P_AUTH_PASSWORD = "bizcard_auth_password";
}
