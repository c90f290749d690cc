package com.ibm.collaboration.realtime.policy.sametime.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Defines localizable error strings.
 * 
 */
public class Errors extends NLS {
	/**
	 * Base name of the errors properties files in this package; both names must match.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.policy.sametime.strings.errors";

	static {
		//Properties with name "property=value" are loaded from bundle "BUNDLE_NAME".
		//Properties can be accessed by calling Errors.property 
		initializeMessages(BUNDLE_NAME, Errors.class);
	}

}
