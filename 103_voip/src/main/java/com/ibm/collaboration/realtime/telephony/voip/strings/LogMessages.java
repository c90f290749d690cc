/*
 * Holds the voip log message strings; the static block uses Eclipse NLS to set each public static
 * field from the logmessages bundle entry whose key equals the field name.
 */
package com.ibm.collaboration.realtime.telephony.voip.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.voip.strings.logmessages"; //$NON-NLS-1$

	public static String info_could_not_invite;

	public static String initializing_pg;

	public static String conf_call_incoming;

	public static String PhoneGridCallServiceProvider_10;

	public static String PhoneGridCallServiceProvider_6;

	public static String start_call;

	public static String sip_event_status;
	
	public static String warn_null_call_id;

	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private so that the class is reached only through its static fields.
	 */
	private LogMessages() {
	}
}
