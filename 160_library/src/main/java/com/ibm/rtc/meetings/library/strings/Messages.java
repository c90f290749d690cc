/*
 * Gives the library UI its translated strings: each public static String field is filled with the
 * bundle entry of the same name when the class first loads. NLS.initializeMessages binds by field
 * name, so field names and bundle keys must match exactly. The private constructor stops the class
 * from being instantiated, so callers read the fields statically.
 */
package com.ibm.rtc.meetings.library.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name passed to NLS; the properties files for it live beside this class in the strings
	 * package, with locale variants picked by the Eclipse NLS lookup.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.library.strings.messages"; //$NON-NLS-1$

	/**
	 * Each field below is a bundle key; renaming a field without renaming its key in the
	 * properties file leaves that field unbound.
	 */
	public static String roomNameItemLbl;
	/**
	 * Label of the top "recent" node that ContentHistoryView puts at the head of the history tree.
	 */
	public static String recent_history_text;
	public static String present_content_title;
	public static String present_content_message;
	public static String remove_content_title;
	public static String remove_content_message;
	public static String remove_all_content_message;
	public static String remove_all_content_title;
	public static String cannotRemoveDocTitle;
	public static String cannotRemoveDocMsg;
	public static String screenshotDefaultFileName;
	public static String dialog_ok;
	public static String dialog_cancel;
	public static String dialog_yes;
	public static String dialog_no;
	public static String dialog_save;
	public static String dialog_rename;
	/**
	 * Replaces the text of the OK button in AddContentDialog.
	 */
	public static String dialog_add;
	public static String dialog_removeall_ok;
	public static String actions_share_label;
	public static String actions_stopsharing_label;
	public static String actions_letmeshare_label;
	public static String actions_rename_label;
	public static String dialog_rename_title;
	public static String dialog_rename_message;
	public static String dialog_empty_error;
	public static String actions_remove_label;
	public static String actions_open_label;
	public static String action_viewdetails_label;
	public static String action_hidedetails_label;
	public static String actions_removeall_label;
	public static String actions_downloadall_label;
	public static String actions_paste_label;
	public static String actions_copy_label;
	public static String actions_download_label;
	public static String actions_cancel_label;
	public static String actions_copyurl_label;
	public static String action_sendfile_label;
	public static String action_add_content_tooltip;
	public static String action_add_content_alt_tooltip;
	public static String actions_snapshot_tooltip;
	public static String actions_snapshot_alt_tooltip;
	public static String action_clear_library_label;
	public static String actions_pastecontent_tooltip;
	public static String action_remove_content_tooltip;
	public static String action_text_more;
	public static String docshare_select_file;
	public static String docshare_library;
	public static String docshare_libraryDropDown;
	public static String docshare_add_content;
	public static String item_upload_percentage;
	public static String item_ellipsis;
	public static String shareConfirmDlgTitle;
	public static String shareConfirmDlgMsg;
	/**
	 * Title of the AddContentDialog shell.
	 */
	public static String addContent_title;
    /**
     * Navigator label that HistoryContentCreatorView returns from getText.
     */
    public static String historyView_text;
	public static String fileView_text;
	public static String fileView_label;
	public static String fileView_browse;
	public static String snapShot_addToMeeting;
	public static String snapShot_shareNow;
	public static String snapShot_eraseAnnotations;
	public static String library_empty_label;
	public static String viewDetailsDialog_title;
	public static String viewDetailsDialog_copy_buton;
	public static String viewDetailsDialog_close_buton;

	public static String library_accessible_description;
	public static String library_accessible_name;
	public static String library_accessible_moreactions;
	public static String library_accessible_help;
	public static String library_accessible_moreactionsextended;

	public static String item_converting;
	public static String item_export_percentage;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
