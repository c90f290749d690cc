package com.ibm.collaboration.realtime.im.community.accountstore.strings;

import org.eclipse.osgi.util.NLS;

/**
 * This class provides the strings for the account store.
 */
@SuppressWarnings("nls")
public final class Messages extends NLS {

	/**
	 * This bundle is separate from the log-message bundle. A key here must match its field name
	 * exactly.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.im.community.accountstore.strings.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Filled by NLS from the bundle key of the same name.
	 */
	public static String sametimeAccountDesc;
	
	static {
		// initialize resource bundle strings for this class
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
