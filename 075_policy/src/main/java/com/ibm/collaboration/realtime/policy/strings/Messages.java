/*
 * Binds the messages resource bundle through NLS, but declares no String fields for it to fill.
 */
package com.ibm.collaboration.realtime.policy.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.policy.strings.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
}
