/*
 * Holds quickfind error text in public static strings, which a static block hands along with the
 * bundle name to an inherited initializer when the class loads.
 */
package com.ibm.collaboration.realtime.quickfind.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Quickfind error messages.
 */
public final class ErrorMessages extends RtcMessages {
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.quickfind.strings.errors"; //$NON-NLS-1$
    public static String notLoggedIn;
    public static String noResults;
    public static String notFound;
    public static String tooManyResults;
    public static String tooManyResultsAll;

    static {
        // initialize resource bundle
        initializeMessages(BUNDLE_NAME, ErrorMessages.class);
    }

    /**
     * The constructor is private, so the messages are only reached through the static fields.
     */
    private ErrorMessages() {
        // Do not instantiate
    }
}
