/*
 * Looks up localized strings in a resource bundle loaded once at class initialization, optionally
 * filling MessageFormat placeholders.
 */
package com.ibm.esupport.remoteinstall.internal.nls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.esupport.remoteinstall.internal.nls.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key is returned marked instead of throwing, e.g. "MirrorJob.99" gives
            // "!MirrorJob.99!".
            return '!' + key + '!';
        }
    }

    public static String getString(String key, Object parm0) {
        // An Object[] is spread over the placeholders {0}, {1} and so on; any other value, even
        // null, fills only {0}.
        Object[] args = parm0 instanceof Object[] ? (Object[]) parm0 : new Object[] { parm0 };
        return new MessageFormat(getString(key)).format(args);
    }
}
