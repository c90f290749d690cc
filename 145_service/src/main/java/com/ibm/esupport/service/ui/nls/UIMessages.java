/*
 * Looks up UI label and body strings by key in one resource bundle, loaded once when the class is
 * loaded, and never throws for a missing key.
 */
package com.ibm.esupport.service.ui.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings("nls")
public class UIMessages {

    private static final String BUNDLE_NAME = "com.ibm.esupport.service.ui.nls.ui_strings"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME);

    private UIMessages() {
    }

    // Returns the string from the resource bundle for a given message. 
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks, so "XSR.Title" shows as
            // "!XSR.Title!" on screen instead of failing.
            return '!' + key + '!';
	}
    }
}
