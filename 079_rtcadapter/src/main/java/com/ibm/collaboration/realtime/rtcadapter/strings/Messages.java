/*
 * Supplies a second set of text strings as public static fields that NLS fills, when the class is
 * initialized, from the bundle named by BUNDLE_NAME. Each field is matched to the key with the
 * same name, and the class is never instantiated.
 */
package com.ibm.collaboration.realtime.rtcadapter.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Holds externalized messages.
 */
public final class Messages extends NLS {
    /**
     * Differs from the LogMessages bundle name only in its last segment, so each class reads its
     * own separate properties file.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.rtcadapter.strings.messages"; //$NON-NLS-1$

    public static String meetingNotFoundMsg;

    public static String chatTextNotSent;
    public static String chatDataNotSent;
    public static String chatBufferTimedOut;
    public static String msgNotSentChatNotAvail;

    public static String error_offlineMsgNoOpenImFound;
    public static String error_offlineMsgNotAllowed;
    public static String error_offlineMsgQueryMsgFailed;
    public static String error_offlineMsgRecipientLimitExceeded;
    public static String error_offlineMsgServiceNotAvaiTitle;
    public static String error_offlineMsgServiceUnavailable;
    public static String error_offlineMsgServiceUnknownError;
    public static String error_offlineMsgServiveErrorTitle;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private and empty so the class serves only as a holder for its static fields.
     */
    private Messages() {

    }

}
