/*
 * Public static string fields for chat logging warnings and errors, set once at class
 * initialization from the errors resource bundle.
 */
package com.ibm.collaboration.realtime.chat.logging.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class Errors extends RtcMessages {

    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.chat.logging.strings.errors"; //$NON-NLS-1$

    static {
        // Runs before any field is read; the fields have no initializers, so nothing later in
        // class initialization overwrites what this sets.
        initializeMessages(BUNDLE_NAME, Errors.class);
    }
    
    public static String warn_bad_chat_logging_directory;
    public static String warn_chat_logging_directory_cannot_be_created;
    public static String error_policy_does_not_allow_save;
    public static String error_policy_does_not_allow_save_title;
    public static String error_delete_chat_transcripts_days_exceeded;
    public static String error_delete_chat_transcripts_days_exceeded_title;
    
    private Errors() {
        // Disable constructor for utility class
    }

    
}
