package com.ibm.collaboration.realtime.policy.sametime.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Message constants for the multi-purpose strings
 */
public class Messages extends NLS {
	/**
	 * No fields are declared, so initializing this bundle assigns nothing.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.policy.sametime.strings.messages";
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
