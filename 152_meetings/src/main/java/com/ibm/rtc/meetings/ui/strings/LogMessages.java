package com.ibm.rtc.meetings.ui.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Retrieves the appropriate value for a non-language-specific string based on key
 * These strings should not be translated
 */
public class LogMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.ui.strings.logmessages"; //$NON-NLS-1$

	//INSERT NEW VALUES AND FIELDS BELOW THIS LINE
    public static String err_ROOM_SETTING_DIALOG_INITIALIZE_ERROR;

	// DO NOT EDIT BELOW THIS LINE
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}
}
