/*
 * Holds log message strings that NLS loads from the logmessages bundle when the class first
 * initializes, matching each public static field to the key of the same name.
 */
package com.ibm.rtc.meetings.participants.ui.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.participants.ui.strings.logmessages"; //$NON-NLS-1$

	public static String err_CATEGORIZEDVIEW_BAD_DISPLAY_ORDER;
	public static String err_CATEGORIZEDVIEW_BAD_CATEGORY_DEF;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * No instances are made; callers read the static fields directly.
	 */
	private LogMessages() {
	}

}
