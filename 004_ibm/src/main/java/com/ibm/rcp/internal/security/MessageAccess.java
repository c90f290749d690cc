package com.ibm.rcp.internal.security;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * MessageAccess is a helper class for accessing message resources.
 */
public class MessageAccess {
 	private static final String BUNDLE_NAME = "com.ibm.rcp.internal.security.messages"; //$NON-NLS-1$

 	/**
 	 * Loaded when the class initializes; a missing bundle makes that initialization fail.
 	 */
 	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

 	private MessageAccess() 
	{
		//prevent instantiation
 	}

	/**
	 * Returns the associated value for the given key in the messages bundle.
	 * 
	 * @param key the key to obtain the message
	 * 
	 * @return the string
	 */
 	public static String getString(String key) {
 		try {
 			return RESOURCE_BUNDLE.getString(key);
 		} catch (MissingResourceException e) {
 			// A missing key yields "!key!" rather than an exception, so the gap shows in the text.
 			return '!' + key + '!';
 		}
 	}

}
