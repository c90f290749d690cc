package com.ibm.collaboration.realtime.telephony.softphone.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the softphone shown to the user; each field is filled from the key of the same name in
 * messages.properties.
 */
public final class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.softphone.strings.messages"; //$NON-NLS-1$

	public static String cancelling_call;
	public static String check_client_media_manager_logs;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
