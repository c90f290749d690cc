/*
 * Holds the polling UI's localized strings as public static fields. The static block fills them
 * through Eclipse NLS from the bundle named by BUNDLE_NAME. NLS matches each field to the
 * properties key with exactly the same name, so a field is only set if its key exists. The actions
 * use these fields as labels, and CopyPollAction binds actions_duplicate_name as a pattern.
 */
package com.ibm.rtc.meetings.polling.strings;

import org.eclipse.osgi.util.NLS;

public class Messages {
	/**
	 * No instances are made; callers only read the static fields.
	 */
	private Messages() {}

	/**
	 * Base name of the properties bundle; NLS looks up locale-specific variants of it by this
	 * name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.polling.strings.messages"; //$NON-NLS-1$

	/**
	 * Renaming a field requires renaming its key in the properties file too, or NLS reports the
	 * message as missing.
	 */
	public static String discussion_title;
	public static String formatMessage_comments;
	public static String answerdialog_other_title;
	public static String answerdialog_anon_responses;
	public static String library_poll_title;
	public static String createdialog_title;
	public static String createdialog_header;
	public static String createdialog_ok;
	public static String createdialog_cancel;
	public static String createdialog_question_label;
	public static String createdialog_multiselect_label;
	public static String createdialog_add_answer_label;
	public static String createdialog_answer_choice_label;
	public static String createdialog_answer_order_label;
	public static String createdialog_remove_answer;
	public static String createdialog_move_up;
	public static String createdialog_move_down;
	public static String createdialog_anon_responses;
	public static String createdialog_open_responses;
	public static String createdialog_error_title;
	public static String createdialog_question_missing_error;
	public static String createdialog_no_answers_error;
	public static String createdialog_sendnow;
	public static String createdialog_long_error;
	public static String responsedialog_header;
	public static String responsedialog_save;
	public static String responsedialog_skip;
	public static String responsedialog_skip_title;
	public static String responsedialog_close;
	public static String responsedialog_view_error;
	public static String responsedialog_results_title;
	public static String responsedialog_responders_tally;
	public static String responsedialog_summary_divisor;
	public static String responsedialog_summary_percentage;
	public static String responsedialog_comments;
	public static String responsedialog_vote;
	public static String responseArea_pollingResultTally;
	public static String responsedialog_pollIsClosed;
	public static String responsedialog_viewPollResults;
	public static String responsedialog_commentMark;
	public static String pollingTagDisplayName;
	public static String summary_times_chosen;
	public static String summary_answer;
	public static String responsedialog_closePoll_title;
	public static String responsedialog_closePoll_text;
	public static String button_No;
	public static String button_Yes;
	public static String actions_copy_label;
	/**
	 * CopyPollAction binds this with the original question text as {0} and the count of matching
	 * polls as {1}.
	 */
	public static String actions_duplicate_name;
	public static String actions_sendpoll_label;
	public static String actions_edit_label;
	public static String largepoll_message;
	public static String largepoll_ok;
	public static String poll_added_stream_message;
	public static String poll_updated_stream_message;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
