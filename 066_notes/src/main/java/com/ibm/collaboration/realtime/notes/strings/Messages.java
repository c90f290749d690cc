/*
 * User-interface text held in public static String fields. The static block passes this class and
 * the bundle name below to initializeMessages, which is reached through RtcMessages.
 */
package com.ibm.collaboration.realtime.notes.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public class Messages extends RtcMessages {
	/**
	 * A separate bundle from the log messages, so user-interface text and log text load from
	 * different properties files.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.notes.strings.messages";

	public static String installdir_label;

	public static String installdir_error;

	public static String password_label;
	
	public static String error_title;
	
	//password dialog nls
	public static String notesPasswordDialogTitle;
	
	public static String notesPasswordDialogText;
	
	public static String lotusNotesPassword;
	
	public static String useSametimePassword;
	
	public static String specifyNotesPassword;
	
	public static String notesPassword;
	
	public static String notesInstallDir;

	public static String notesInstallDirError;
	
	public static String notesErrorTitle;
	
	public static String notesCalendarService;
	
	public static String unifiedCalendarService;
	
	public static String notesNotInstallDialogTitle;
	
	public static String notesNotInstalledDialogText;
	
	public static String notesNotInstalledDialogText2;
	
	public static String notesPasswordError;
	
	// File Dialog NLS
	public static String browseBtnText;
	public static String browseDialogTitle;
	public static String browseDialogMessage;
	
	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private, so no instances are made and every field is read through the
	 * class itself.
	 */
	private Messages() {
	}

}
