/*
 * Holds localized error messages, filled from the errors bundle of this package when the class
 * loads.
 */
package com.ibm.collaboration.realtime.directory.bluepages.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public class Errors extends RtcMessages {

	private static final String BUNDLE_NAME = Errors.class.getPackage().getName() + ".errors"; //$NON-NLS-1$

	public static String could_not_create;

	static {
		initializeMessages(BUNDLE_NAME, Errors.class);
	}
}
