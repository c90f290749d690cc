/*
 * Holds the localized user-interface strings of the call history plug-in as public static fields,
 * set up by a static initializer that passes the bundle name and this class to initializeMessages.
 * It is a separate class from the telephony core Messages that the QuickFind classes import.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Final, and with its private constructor it serves only as a holder of static strings.
 */
public final class Messages extends RtcMessages {
	/**
	 * Bundle base name handed to initializeMessages in the static block below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.messages"; //$NON-NLS-1$

	/**
	 * Initialize
	 */
	static {
		// Class initialization runs this block before any outside read of a static field, so
		// callers never see the fields before initializeMessages has been called.
		initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	// Call History menu
	public static String title_call_history;
	public static String label_call_with;
	public static String label_time;
	public static String label_date;
	/**
	 * Used by TableConference.getName as a MessageFormat template with one argument, the
	 * participant count plus one.
	 */
	public static String label_conference_call;
	public static String label_close;
	public static String label_auto_delete;
	public static String label_start_time;
	public static String label_duration;
	public static String label_company;
	public static String label_phone_number;
	public static String menu_call_history;
	public static String menu_view;
	public static String menu_all_calls;
	public static String menu_received_calls;
	public static String menu_placed_calls;
	public static String menu_missed_calls;
	public static String menu_declined_calls;
	public static String menu_remove_all;
	public static String menu_delete_selected;
	public static String menu_delete_current;
	public static String menu_delete_all;
	public static String menu_view_calls;
	public static String menu_all;
	public static String menu_received;
	public static String menu_placed;
	public static String menu_missed;
	public static String menu_unanswered;
	public static String menu_copy_phonenumber;
	
	// Call History buttons
	public static String tooltip_delete;
	
	// Phone book buttons
	public static String tooltip_call;
	public static String tooltip_phone_book;
	
	// Call UI
	public static String tooltip_call_ui;
	
	// Error
	public static String error_unable_to_load_phonebook;
	
	// Phone book dialogs
	public static String dialog_phone_book_title;
	public static String dialog_phone_book_added;
	public static String dialog_phone_book_add_failed;
	public static String dialog_save_to_phone_book_title;
	public static String dialog_phone_book_save_failed;

	// Delete call log entries dialog
	public static String dialog_delete_history_entry_title;
	public static String dialog_delete_history_entries_title;	
	public static String dialog_delete_history_selected;
	public static String dialog_delete_history_current;
	public static String dialog_delete_history_all;

	// Accessibility tags
	public static String access_row_label_call_with;

	// Tooltip tags
	public static String tooltip_label_call_type;
	public static String tooltip_received_call_type;
	public static String tooltip_placed_call_type;
	public static String tooltip_declined_call_type;
	public static String tooltip_missed_call_type;
	public static String tooltip_unanswered_call_type;
	public static String tooltip_call_with;
	public static String tooltip_time;
	public static String tooltip_start_time;
	public static String tooltip_duration;
	public static String tooltip_date;
	public static String tooltip_company;
	public static String tooltip_phone_number;
	
	// Tooltips
	public static String tooltip_remove_from_phonebook;

	/**
	 * Private so no instances can be made; all access goes through the static fields.
	 */
	private Messages() {
	}
}
