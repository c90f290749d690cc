/*
 * Declares the texts shown to the user as public static String fields; the static block hands the
 * messages bundle name and this class to the inherited initializeMessages once, when the class is
 * first loaded.
 */
package com.ibm.collaboration.realtime.ui.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Texts of the ui plug-in shown to the user.
 */
public final class Messages extends RtcMessages {
	/**
	 * Base name of the resource bundle; it differs from the one LogMessages uses, so user texts
	 * and log texts sit in separate bundles.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.ui.strings.messages"; //$NON-NLS-1$

	public static String loginErrorMsg_2;

	public static String sametime;

	public static String executable_file_title;

	public static String executable_file_warning;

	public static String executable_file_save;

	public static String executable_file_open;

	public static String restart_prompt_content;

	public static String pressForMoreConversations;

	public static String displayNamePlusAnonUser;

	public static String invalidHostnameTitle;

	public static String invalidHostname;

	public static String editMenu_cut;

	public static String editMenu_copy;

	public static String editMenu_paste;

	public static String editMenu_selectAll;

	public static String samlLoginDialog_title;

	public static String samlLoginDialog_userName;

	public static String samlLoginDialog_password;

	public static String samlLoginDialog_missing;

	public static String dialog_file_exists;

	public static String dialog_file_overwrite;

	public static String screenshot_title;

	public static String screenshot_copy;

	public static String screenshot_save;

	public static String screenshot_close;

	static {
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
