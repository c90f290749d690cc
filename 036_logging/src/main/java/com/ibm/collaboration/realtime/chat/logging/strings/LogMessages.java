/*
 * Log, trace and information texts for chat logging, loaded through Eclipse NLS: on first use of
 * the class, each public static String field whose name matches a key in the logmessages
 * properties bundle receives that key's value.
 */
package com.ibm.collaboration.realtime.chat.logging.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.chat.logging.strings.logmessages"; //$NON-NLS-1$

    static {
        // NLS assigns values by reflection, matching field names to keys, so a renamed field needs
        // its key renamed too; the fields must stay public, static and non-final, and a field with
        // no matching key gets a missing-message placeholder instead of staying null.
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }
    
    public static String FileChatTranscript_10;
    public static String FileChatTranscript_23;
    public static String FileChatTranscript_88;
    public static String FileChatTranscript_89;
    public static String FileChatTranscript_9;
    public static String FilePersonHistory_3;
    public static String FilePersonHistory_5;
    public static String FilePersonHistory_7;
    public static String FilePersonProperties_11;
    public static String FilePersonProperties_12;
    public static String FolderLogPersonMgr_4;
    public static String info_changing_chat_log_file;
    public static String info_policy_received;
    public static String info_policy_cached;
    public static String warn_failure_transforming_to_text;
    public static String err_unable_to_create_file_url;
    public static String err_unable_to_create_file_url_from_new_logging_location;
    public static String err_failed_to_save_chat_transcript;
    public static String err_unable_to_access_community_mgr;
    public static String info_deleted_transcript;
    public static String trace_imageFile_clone_exception;
    public static String trace_ioClose_exception;
    public static String prefInitChatHistoryRootDir;
    public static String warn_messageProcessorNotReady;
    public static String loadingResources;
    public static String loadingResourcesFinished;
    public static String savingResourcesFor;
    public static String addingResources;
    public static String cannotDeleteFile;
    
    /**
     * Private: the class only holds static strings and is never instantiated.
     */
    private  LogMessages() {
        // disable constructor
    }
}
