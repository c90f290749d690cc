package com.ibm.collaboration.realtime.telephony.softphone.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Error texts of the softphone; each field is filled from the key of the same name in
 * errors.properties.
 */
public final class Errors extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.softphone.strings.errors"; //$NON-NLS-1$

	public static String unable_start_video;
	public static String unable_stop_video;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Errors.class);
	}

	private Errors() {
	}
}
