package com.ibm.collaboration.realtime.im.community.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the status message bundle; each public static String field below is filled from
	 * the key with the same name when the class initializes.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.im.community.strings.messages"; //$NON-NLS-1$

	// Status messages
	public static String iAmAvailable;
	public static String iAmAway;
	public static String iAmInAMtg;
	public static String iAmBusy;
	
	// The class is not designed to be instantiated
	private Messages() {
		// Empty constructor
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
