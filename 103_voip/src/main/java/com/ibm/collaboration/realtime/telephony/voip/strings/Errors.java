/*
 * Holds the voip error strings as public static fields, which the static block fills from the
 * errors resource bundle by matching each field name to a key.
 */
package com.ibm.collaboration.realtime.telephony.voip.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public class Errors extends RtcMessages {

	private final static String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.voip.strings.errors"; //$NON-NLS-1$

	public static String err_instantiating;

	public static String err_server_instance;

	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Errors.class);
	}

	private Errors() {
	}

}
