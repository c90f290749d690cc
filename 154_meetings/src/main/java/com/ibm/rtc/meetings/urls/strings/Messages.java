/*
 * Holds the localized UI strings for the URL sharing feature as public static fields, filled once
 * when the class loads. NLS.initializeMessages matches each field name to a key in the bundle
 * named by BUNDLE_NAME. Renaming a field therefore means renaming its key in the properties file
 * as well.
 */
package com.ibm.rtc.meetings.urls.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Fully qualified base name of the properties files. NLS looks for locale-specific variants of
	 * this name before falling back to the base file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.urls.strings.messages"; //$NON-NLS-1$

	public static String sharing_transcript_message;

	public static String actions_share_label;
	public static String actions_stopsharing_label;
	public static String actions_rename_label;
	public static String dialog_rename_title;
	public static String dialog_rename_message;
	public static String actions_remove_label;
	public static String actions_open_label;
	public static String actions_removeall_label;
	public static String actions_downloadall_label;
	public static String actions_paste_label;
	public static String actions_copy_label;
	public static String actions_download_label;
	public static String actions_cancel_label;
	public static String actions_copyurl_label;
	
	public static String action_sendfile_label;
	public static String action_sendurl_label;

	public static String urls_title_text;

	public static String addUrlContent_addAnotherFile;
	public static String addUrlContent_label_text;
	
	public static String content_url_label;
	public static String content_owner_label;
	public static String content_number_sent_label;
	public static String opendialog_title;
	public static String opendialog_message;
	public static String opendialog_open_button;
	public static String opendialog_ignore_button;
	public static String stream_added_message;
	public static String stream_updated_message;
	public static String global_add_menuitem;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields and is never instantiated.
	 */
	private Messages() {
	}
}
