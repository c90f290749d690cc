/*
 * Holds the error strings Error and UnknownError as static fields. The static block passes the
 * bundle name and this class to initializeMessages from RtcMessages once, when the class is
 * loaded.
 */
package com.ibm.collaboration.realtime.filetransfer.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class ErrorMessages extends RtcMessages {
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.filetransfer.strings.errors"; //$NON-NLS-1$

    public static String Error;
    public static String UnknownError;

    private ErrorMessages() {
    }

    static {
        // initialize resource bundle
        initializeMessages(BUNDLE_NAME, ErrorMessages.class);
    }
}
