package com.ibm.esupport.internal.customer.feedback.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the feedback form, looked up by key in the messages bundle.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.esupport.internal.customer.feedback.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * The text for the key, or the key between '!' when the bundle has none.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
