/*
 * Labels, dialog texts and preference-page strings for chat logging, held as public static String
 * fields that the static block fills from the messages resource bundle on first use of the class.
 */
package com.ibm.collaboration.realtime.chat.logging.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class Messages extends RtcMessages {

    /**
     * Base name of the bundle; the NON-NLS marker keeps Eclipse's externalization check from
     * flagging this literal as text needing translation.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.chat.logging.strings.messages"; //$NON-NLS-1$
    
    static {
        // Executes once, at class initialization and before any field below is read; because none
        // of the fields has an initializer, adding one would run after this call and replace the
        // loaded text.
        initializeMessages(BUNDLE_NAME, Messages.class);        
    }

    /**
     * Texts for when the XSLT stylesheet is missing or its transform fails.
     */
    public static String xslt_file_not_found;
    public static String xslt_transform_failed;
    
    /**
     * Save-transcript dialog strings, including the rich-text and plain-text format choices and
     * the prompt-to-save variant.
     */
    public static String dialog_title_save_transcript;
    public static String dialog_group_save_as;
    public static String dialog_as_rich_text;
    public static String dialog_as_plain_text;
    
    public static String dialog_button_browse;
    public static String dialog_button_ok;
    public static String dialog_button_cancel;
    public static String dialog_dir_to_save;
    public static String dialog_badpath_title;
    public static String dialog_badpath_message;
    public static String dialog_title_promptsave_transcript;
    public static String dialog_promptsave_transcript;
    public static String dialog_mail_save;
    public static String dialog_mail_savefail;
    public static String dialog_notes_save;
    public static String dialog_outlook_save;
    public static String dialog_do_not_show_msg;
    
    /**
     * Preference-page strings for chat logging: save action (auto, none, prompt), save location,
     * days of storage, deletion and context display.
     */
    public static String prefs_chat_logging;
    public static String prefs_save_action_label;
    public static String prefs_action_autosave;
    public static String prefs_action_nosave;
    public static String prefs_action_promptsave;
    public static String prefs_saving_settings;
    public static String prefs_save_mail;
    public static String prefs_save_local;
    public static String prefs_logging_enabled;
    public static String prefs_root_location;
    public static String prefs_dialog_notes;
    public static String prefs_dialog_outlook;
    public static String prefs_additional_folders;
    public static String prefs_autosave_not_allowed;
    public static String prefs_autosave_not_allowed_list;
    public static String prefs_daily_history_message;
    public static String prefs_no_save_message;
    public static String prefs_no_save_choice_message;
    public static String prefs_prompt_save_message;
    public static String prefs_prompt_save_choice_message;
    public static String prefs_manual_mail_save;
    public static String prefs_manual_file_save;
    public static String prefs_manual_mail_save_show_confirm;
    public static String prefs_manual_file_save_location;
    public static String prefs_msg_some_only_new;
    public static String prefs_change;
    public static String prefs_days_of_storage;
    public static String prefs_days_of_storage_limit;
    public static String prefs_days_of_context;
    public static String prefs_delete_all;
    public static String prefs_conf_delete_all_title;
    public static String prefs_conf_delete_all_text;
    public static String prefs_display_context;
    public static String prefs_displaying_context;
    public static String prefs_msg_some_only_after_restart;
    
	public static String prefs_save_file_location;
	public static String prefs_display_background;
    
	public static String prefs_note_file_transfer;
	public static String prefs_note_recorded_voice;
	
	public static String prefs_voice;
	public static String prefs_file_transfer;
	
	
	public static String prefs_folder_size;
	public static String prefs_units_kb;

	/**
	 * Strings for email forwarding, multi-chat titles, and the logon and invalid-filename dialogs;
	 * yes and no button labels follow.
	 */
	public static String email_forwarding;
	public static String email_title;
	public static String multi_chat_title;
	public static String dialog_title;
	public static String dialog_init_logon_msg;
	public static String dialog_invalid_filename_message;
    public static String dialog_button_yes;
    public static String dialog_button_no;

    public static String prefs_saving_top_label;
    public static String prefs_delete_title;
    public static String prefs_storage_goto;
    public static String prefs_storage_filetransfer;

    /**
     * Private constructor in a final class: the strings are reached only statically, and no
     * subclass or instance can exist.
     */
    private Messages() {
        // Disable constructor for utility class
    }
}
