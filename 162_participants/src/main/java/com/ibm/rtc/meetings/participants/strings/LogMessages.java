/*
 * Binds the static String fields below to the messages in the `logmessages` bundle of this package
 * through Eclipse NLS, which fills them when the class is loaded.
 */
package com.ibm.rtc.meetings.participants.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.participants.strings.logmessages"; //$NON-NLS-1$
	
	private LogMessages() {}
	
	/**
	 * Each field name must match a key in the bundle, since NLS assigns the values by field name.
	 */
	public static String warning_PARTICIPANT_NAME_NULL;
	
	public static String warning_PARTICIPANT_CHAIR_CONTROLLER_NULL;
	
	public static String warning_PARTICIPANT_CHAIR_SESSION_NULL;
	
	public static String warning_PARTICIPANT_CONTROLLER_INVITEE_NULL;

	public static String info_PARTICIPANT_CONTROLLER_SHADOW_ADDED;
	
	public static String warning_PARTICIPANT_CONTROLLER_COMMUNITYID_NULL;
	
	public static String err_PARTICIPANT_CONTROLLER_SECURITY_FAILURE;
		
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
