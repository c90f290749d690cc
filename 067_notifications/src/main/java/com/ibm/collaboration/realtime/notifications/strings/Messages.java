/*
 * Holds the localized texts for the announcement dialog, its warnings and related notices as
 * public static String fields, one per message. The static block hands the bundle name and this
 * class to initializeMessages inherited from RtcMessages, so the set-up happens when the class is
 * first initialized, which is triggered by the first read of any field, for example by
 * SendNotificationDialog. The private constructor means the class only serves as a holder of
 * static values.
 */
package com.ibm.collaboration.realtime.notifications.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class Messages extends RtcMessages {
	/**
	 * The $NON-NLS-1$ marker tells Eclipse tooling this literal is not to be externalized for
	 * translation.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.notifications.strings.messages";//$NON-NLS-1$

	private Messages() {
	}

	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String sendAnnouncementsNotAllowed;
	public static String dialog_admin_notification_title;
	public static String dialog_admin_notification_content;
	public static String dialog_announcement_from;
	
	// announcements
	public static String dialog_send_announcement_title;
	public static String dialog_send_announcement_header;
	public static String dialog_send_announcement_tip1;
	public static String dialog_send_announcement_label1;
	public static String dialog_send_announcement_label2;
	public static String dialog_send_announcement_label3;
	public static String dialog_send_announcement_label4;
	public static String dialog_send_announcement_label5;
	public static String dialog_send_announcement_label7;
	public static String dialog_send_announcement_label8;
	
	public static String dialog_send_announcement_confirm_DND_user;
	public static String dialog_send_announcement_confirm_DND_user_message;
	public static String dialog_send_announcement_confirm_offline_user;
	public static String dialog_send_announcement_confirm_offline_user_message;
	public static String failedToLocateAnnouncementService;
}
