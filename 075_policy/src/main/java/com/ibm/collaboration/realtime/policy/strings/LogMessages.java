/*
 * Loads the logmessages resource bundle through NLS, which fills each public static String field
 * from the bundle key of the same name.
 */
package com.ibm.collaboration.realtime.policy.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.policy.strings.logmessages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
	
    public static String info_polsvc_cannot_locate;
    public static String PolicyEventHandler_4;
}
