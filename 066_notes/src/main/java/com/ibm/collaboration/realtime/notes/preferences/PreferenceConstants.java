package com.ibm.collaboration.realtime.notes.preferences;

/**
 * Constant definitions for plug-in preferences
 */

public class PreferenceConstants {
	public static final String PARTICIPANT = "participant";
	public static final String INSTALL_DIRECTORY = "install_directory";   //location of Notes executables
	public static final String P_USE_SPECIFIED_PASSWORD = "specified"; //whether to use a specified password
	public static final String P_NOTES_PASSWORD = "notes_password"; //Notes login password
	public static final String NOTES_VERSION = "notesversion"; // the Notes version
}
