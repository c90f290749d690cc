/*
 * Log message strings filled by NLS from the logmessages resource bundle at class load, such as
 * the lookup-failure message NetStatusUtil logs.
 */
package com.ibm.collaboration.realtime.netstatus.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.netstatus.strings.logmessages"; //$NON-NLS-1$

	private LogMessages() {
		// Do not instantiate
	}
	
	public static String NetStatusUtil_0;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
