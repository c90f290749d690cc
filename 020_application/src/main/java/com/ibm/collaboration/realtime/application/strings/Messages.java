/*
 * User-facing text as public static String fields. The static block at the end passes BUNDLE_NAME
 * and this class to initializeMessages when the class is first loaded. The fields are read
 * directly, with no lookup method, so a field is filled only once that block has run. A field
 * needs a matching key in the bundle to receive its text.
 */
package com.ibm.collaboration.realtime.application.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * User-facing strings of the application, bound by field name to keys in the messages bundle.
 */
public class Messages extends RtcMessages {

	/**
	 * The bundle's base name, which the static block hands to initializeMessages together with
	 * this class.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.application.strings.messages"; //$NON-NLS-1$

	public static String Help;

	public static String about_sametime_dots;

	public static String about_sametime_mac;

	public static String about_sametime_tooltip;

	public static String are_you_sure_you_want;

	public static String bad_java;

	/**
	 * The About box test passes this to NLS.bind with one argument, the build text, and measures
	 * the result against the About image.
	 */
	public static String build;

	public static String do_not_show_again;

	public static String editStatusMessage;

	public static String exit_popup_title;

	public static String ibmLotusSametimeConnect;

	public static String ibmLotusSametimeConnectVersion;

	public static String log_directory_not_valid;

	public static String no_embedded_browser_linux;

	public static String no_embedded_browser_windows;

	public static String no_log_directory;

	public static String no_notes_directory;

	public static String no_plugins_directory;

	public static String no_vm_executable;

	public static String privacyLists;

	public static String restarting_with_command;

	public static String starting_parameters_ok;

	public static String will_restart;

	/**
	 * The four status texts follow here, one field per status: available, away, in a meeting and
	 * do not disturb.
	 */
	public static String statusAvailable;

	public static String statusAway;

	public static String statusInMeeting;

	public static String statusDnd;

	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
