/*
 * Declares the log texts as public static String fields and, once when the class loads, passes the
 * bundle name and this class to the inherited initializeMessages to load them.
 */
package com.ibm.collaboration.realtime.ui.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Log texts of the ui plug-in and of the parts that log through it.
 */
public final class LogMessages extends RtcMessages {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.ui.strings.logmessages"; //$NON-NLS-1$

	public static String warn_ImageCache_26;

	public static String warn_ImageCache_28;

	public static String warn_ImageCache_31;

	public static String warn_ImageCache_38;

	public static String warn_ImageCache_42;

	public static String warn_SettingIsLocked;

	public static String exFilteringPrefPage;

	public static String getver_ini_closefile;

	public static String getver_ini_openfailed;

	public static String getver_reg_accessdenied;

	public static String getver_reg_npe;

	static {
		initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private, as the class is used only through its static fields.
	 */
	private LogMessages() {
	}
}
