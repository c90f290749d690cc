package com.ibm.rcp.core.internal.launcher;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The launcher's messages, from messages.properties beside this class. The launcher runs before
 * the platform, so this uses a plain resource bundle rather than the platform's NLS.
 */
final class Messages {

	private static final String BUNDLE_NAME = "com.ibm.rcp.core.internal.launcher.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	static String getFormattedMessage(String key, Object arg) {
		return MessageFormat.format(getString(key), new Object[] { arg });
	}
}
