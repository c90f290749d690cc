/*
 * Loads the log message strings into the public fields, matched by field name, from the
 * logmessages bundle when the class is first used.
 */
package com.ibm.collaboration.realtime.chatwindow.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.chatwindow.strings.logmessages"; //$NON-NLS-1$

	public static String MultiFTEnabled;
	public static String chatWindowOpened;
	public static String chatWindowClosed;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}
}
