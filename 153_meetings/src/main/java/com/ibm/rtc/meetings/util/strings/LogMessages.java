/*
 * Exposes log message texts as static fields that Eclipse NLS fills from a properties bundle when
 * the class loads.
 */
package com.ibm.rtc.meetings.util.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	
	/**
	 * Names the properties bundle, whose keys must match the field names below for NLS to fill
	 * them.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.util.strings.logmessages"; 
	
	public static String warning_SERVER_CONFIG_EMAIL_NULL;
	public static String warning_ROOM_INFORMATION_UNAVAILABLE;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
		
	private LogMessages() {}
}
