/*
 * Binds each public static String field, such as the message-post failure text, to the same-named
 * key of the logmessages bundle when the class loads.
 */
package com.ibm.rtc.meetings.messages.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.messages.strings.logmessages"; //$NON-NLS-1$

	public static String err_MESSAGE_POST_FAILED;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}
}
