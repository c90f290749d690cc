/*
 * Holds localized log message text; Eclipse NLS fills each public static String field from the
 * logmessages bundle entry with the same key when the class loads.
 */
package com.ibm.collaboration.realtime.webapi.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.webapi.strings.logmessages"; //$NON-NLS-1$

	public static String cantCreateWebApiSocket;
	public static String cantCloseWebApiSocket;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}
}
