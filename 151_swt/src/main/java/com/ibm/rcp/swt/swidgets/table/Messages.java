/*
 * Looks up localized strings by key in one resource bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.rcp.swt.swidgets.table;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {

	private static final String BUNDLE_NAME = "com.ibm.rcp.swt.swidgets.table.widgets"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as title comes back as !title! instead of throwing.
			return '!' + key + '!';
		}
	}
}
