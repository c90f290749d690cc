package com.ibm.collaboration.realtime.chat.logging.ui.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/******************************************************************************
 * Contains UI strings for the chat log viewer.
 ******************************************************************************/

public class Messages extends RtcMessages
{
    /**
     * Base name of the properties file holding these strings; it must match that file's package
     * path.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.chat.logging.ui.strings.messages";//$NON-NLS-1$

    /* UI strings */
    public static String title_history;
    
    // File menu
    public static String menu_file;
    public static String menu_file_save_as;
    public static String menu_file_delete_transcript;
    public static String menu_file_print_transcript;
    public static String menu_file_preferences;
    public static String menu_file_close;
    
    // Edit menu
    public static String menu_edit;
    public static String menu_edit_copy;
    public static String menu_edit_select_all;
    
    // Actions menu
    public static String menu_actions;
    
    // View menu
    public static String menu_view;
    public static String menu_sortbydate;
    public static String menu_sortbyperson;
    public static String menu_sortbytitle;
    
    // Actions menu
    public static String menu_actions_send_as_email;
    
    // Help menu
    public static String menu_help;
    public static String menu_help_contents;
    public static String menu_submit_feedback;
    public static String menu_help_about;
    
    // Chat column
    public static String table_column_transcripts;
    
    // Confirm transcript delete dialog
    public static String confirm_transcript_delete_title;
    public static String confirm_transcript_delete;
    
    // Search button label
    public static String btn_search;
    
    // Chat selection
    public static String btn_selectedonly;
    
    
    // Search/filter label
    public static String search_result;
    
    // Cancel
    public static String btn_cancel;
    
    // Clear fill
    public static String btn_clear;
    
 
    // Search progress monitor dialog
    public static String head_searching;
    
    // Search progress completed 
    public static String head_searchend;
    
    // Search to happen. 
    public static String search_text_to_read;
    
    // Search dialog detail
    public static String search_whattodo;
    
    // Chat history disabled message
    public static String userTurnedOffSave;
    
    // Chat history disabled message
    public static String youTurnedOffSave;
    
    // Chat history enabled message
    public static String userTurnedOnSave;
    
    // Chat history enabled message
    public static String youTurnedOnSave;
    
    // Chat history disabled message title
    public static String saving_disabled_title;
    
    // Shared links date column
    public static String linksColumnDate;
    
    // Shared links name column
    public static String linksColumnName;
    
    // Shared links location column
    public static String linksColumnLocation;
    
    public static String linksNoneProvided;
    
    public static String linksLoading;
    
    public static String linksNoName;
    
    public static String tabTranscripts;
    
    public static String tabFilesLinks;
    
    public static String allChatsView;
    
    // All chats person column
    public static String table_column_person;
    
    // All chats title column
    public static String table_column_title;
    
    public static String allChatsLoading;
    
    public static String fileNotFoundTitle;
    
    public static String fileNotFoundMessage;
 
    /**
     * Placed after every field so the loaded values are final; a field initializer placed below
     * this block would run later and overwrite them.
     */
    static
    {
        initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * No instances; the strings are read only through the static fields.
     */
    private Messages()
    {
    }
}
