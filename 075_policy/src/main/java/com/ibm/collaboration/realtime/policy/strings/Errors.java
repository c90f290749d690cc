/*
 * Binds a localized error-message properties bundle to this class through Eclipse NLS at class
 * load.
 */
package com.ibm.collaboration.realtime.policy.strings;

import org.eclipse.osgi.util.NLS;

public class Errors extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.policy.strings.errors"; //$NON-NLS-1$

	static {
		// NLS copies bundle values into matching public static String fields of this class.
		NLS.initializeMessages(BUNDLE_NAME, Errors.class);
	}
}
