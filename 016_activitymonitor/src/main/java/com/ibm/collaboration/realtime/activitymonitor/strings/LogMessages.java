/*
 * Supplies localized log text: the static block has NLS fill each public static String field from
 * the logmessages bundle, by matching the field name to a key.
 */
package com.ibm.collaboration.realtime.activitymonitor.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.activitymonitor.strings.logmessages"; //$NON-NLS-1$

	private LogMessages()
	{
		
	}

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
	
	public static String err_create_platformactivitymonitor;
}
