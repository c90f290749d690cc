/*
 * Holds the login dialog's labels, which NLS fills from the messages bundle by field name when the
 * class loads.
 */
package com.ibm.esupport.sec.accounts;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.esupport.sec.accounts.messages"; //$NON-NLS-1$

	public static String USER_NAME;
	public static String PASSWORD;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
