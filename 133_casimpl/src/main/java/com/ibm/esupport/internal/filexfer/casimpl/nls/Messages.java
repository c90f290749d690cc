/*
 * Looks up texts in a message bundle loaded once when the class initialises. A key the bundle
 * lacks comes back as the key between exclamation marks instead of throwing.
 */
package com.ibm.esupport.internal.filexfer.casimpl.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.esupport.internal.filexfer.casimpl.nls.messages"; //$NON-NLS-1$

	/**
	 * If the bundle cannot be found, the class fails to initialise and every later use of Messages
	 * fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
