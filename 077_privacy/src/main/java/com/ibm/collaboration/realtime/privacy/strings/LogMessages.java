/*
 * Holds the localized log message strings that NLS fills from the logmessages bundle when the
 * class is first loaded.
 */
package com.ibm.collaboration.realtime.privacy.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS{
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.privacy.strings.logmessages"; //$NON-NLS-1$

	private LogMessages() {
	}
	
	static { 
	  // initialize resource bundle 
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	} 
	/**
	 * NLS assigns each field from the bundle key with the same name.
	 */
	public static String PrivacyServiceUtil_0;
	public static String PrivacyServiceUtil_1;

}
