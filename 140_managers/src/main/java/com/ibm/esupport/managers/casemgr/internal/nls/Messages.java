/*
 * Looks up the case manager's message texts in a resource bundle loaded once, when the class
 * initializes.
 */
package com.ibm.esupport.managers.casemgr.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The case manager's messages.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.esupport.managers.casemgr.internal.nls.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, such as "!COMPONENT!",
			// instead of failing.
			return '!' + key + '!';
		}
	}
}
