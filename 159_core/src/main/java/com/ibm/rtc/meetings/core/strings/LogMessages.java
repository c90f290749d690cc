/*
 * Localized log message strings: when the class loads, NLS fills each public static field from the
 * logmessages bundle entry of the same name; the private constructor prevents instances.
 */
package com.ibm.rtc.meetings.core.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.core.strings.logmessages"; //$NON-NLS-1$

	public static String warning_CapabilityExtenderFailure;
	public static String warning_NetworkConnectionLostFailure;
	public static String err_ControllerInitFailure;
	public static String err_ControllerStartFailure;
	public static String warning_ControllerStopFailure;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}
}
