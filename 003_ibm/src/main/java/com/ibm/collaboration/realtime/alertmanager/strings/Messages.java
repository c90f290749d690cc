/*
 * User-visible strings for the alert manager, filled from a properties bundle when the class is
 * first loaded. The static block calls initializeMessages, inherited through RtcMessages, with
 * this class, so each public static String field receives the value whose key matches its name.
 * Code reads the fields directly. Values with placeholders are combined at the call site with
 * NLS.bind, as the alert settings title is.
 */
package com.ibm.collaboration.realtime.alertmanager.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class Messages extends RtcMessages {
	/**
	 * Bundle base name; locale-specific properties files are found by adding locale suffixes to
	 * it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.alertmanager.strings.messages";

	/**
	 * Fields stay non-final because they are assigned reflectively after class load. Each name
	 * must match a bundle key; a field without one gets NLS's missing-message text rather than
	 * null.
	 */
	public static String alertmanager_alert_dialog_title;
	public static String remove_each_alert_confirm;
	public static String remove_all_alerts_confirm;
	public static String clear_selected;
	public static String clear_all;
	public static String remove_alerts_by_contact;
	public static String select_to_remove_alerts;
	public static String alertmanager_show_animated_window;
	public static String alertmanager_show_standard_window;
	public static String alertmanager_do_not_show_any_alerts;
	public static String alertmanager_alert_settings;
	public static String alertmanager_apply;
	public static String alertmanager_restore_defaults;
	public static String alertmanager_ok;
	public static String alertmanager_cancel;
	public static String alertmanager_alert_location;
	public static String alertmanager_alert_options;
	public static String alertmanager_disabled;
	public static String alertmanager_standard;
	public static String alertmanager_less_intrusive;
	public static String alertmanager_close_alerts_automatically_after;
	public static String alertmanager_seconds;
	public static String alertmanager_play_sound_when_alerts_displayed;
	public static String alertmanager_browse;
	public static String alertmanager_show_highlight_color;
	public static String alertmanager_select_color;
	public static String alertmanager_no_window_animation;
	public static String alertmanager_animate_using_slide_effect;
	public static String alertmanager_animate_using_fade_effect;
	public static String alertmanager_enable_snooze_for;
	public static String alertmanager_minutes;
	public static String alertmanager_show_preview;
	public static String alertmanager_alert_title_bar;
	public static String alertmanager_message_area;
	public static String alertmanager_sample_alert;
	public static String alertmanager_this_is_where_message_body_goes;
	public static String alertmanager_view_url;
	public static String alertmanager_tooltip;
	public static String alertmanager_alert;
	public static String alertmanager_first_menu_option;
	public static String alertmanager_second_menu_option;
	public static String alertmanager_another_tooltip;
	public static String alertmanager_filter;
	public static String alertmanager_these_are_global_alert_settings;
	public static String alertmanager_select_corner;
	public static String alertmanager_alert_window_width;
	public static String alertmanager_snooze_options;
	public static String alertmanager_your_alerts_will_be_suppressed;
	public static String alertmanager_duration_in_minutes;
	public static String alertmanager_snoozed_alerts_scope;
	public static String alertmanager_blank_ok;
	public static String alertmanager_blank_cancel;
	public static String alertmanager_snooze;
	public static String alertmanager_no_description_for_scope;
	public static String alertmanager_pix;
	public static String alertmanager_alert_window_height;
	public static String alertmanager_bottom_top_edge_padding;
	public static String create_alert_dialog_title;
	public static String create_alert_dialog_description;
	public static String create_alert_dialog_label1;
	public static String create_alert_dialog_label2;
	public static String create_alert_dialog_label3;
	public static String create_alert_dialog_label4;
	public static String create_alert_dialog_label5;
	public static String create_alert_dialog_label6;
	public static String create_alert_dialog_label7;
	public static String create_alert_dialog_label8;
	public static String create_alert_dialog_label9;
	public static String create_alert_dialog_label10;
	public static String create_alert_dialog_label11;
	public static String create_alert_dialog_label12;
	public static String create_alert_dialog_label13;
	public static String create_alert_dialog_alternate_title1;
	public static String create_alert_dialog_alternate_description1;
	public static String create_alert_dialog_alternate_title2;
	public static String create_alert_dialog_alternate_description2;
	public static String create_alert_dialog_alternate_description3;
	public static String create_alert_dialog_modify_message;
	public static String create_alert_dialog_remove_message;
	/**
	 * The space before the semicolon is legal, and the key is still confirm_remove_title.
	 */
	public static String confirm_remove_title ;
	public static String alertAlreadyExists;
	public static String create_alert_dialog_table_header1;
	public static String create_alert_dialog_table_header2;
	public static String create_alert_dialog_table_header3;
	public static String create_alert_dialog_table_header4;
	public static String create_alert_dialog_table_header5;
	public static String create_alert_dialog_yes;
	public static String create_alert_dialog_no;
	public static String create_alert_dialog_radio_button1;
	public static String create_alert_dialog_radio_button2;
	public static String create_alert_dialog_setPrefs_option;
	public static String remove_alert_message1;
	public static String remove_alert_message2;
	public static String taskbar_menu_missed_alerts;
	public static String file_transfer_notification_message;
	public static String chat_message;
	/**
	 * In the tab2 group, label7, label8 and label12 name three checkboxes of one entry, so the
	 * numbers are keys only and say nothing about position on screen.
	 */
	public static String notification_preferences_page_title;
	public static String notification_preferences_tab1_title1;
	public static String notification_preferences_tab1_title2;
	public static String notification_preferences_tab2_title;
	public static String notification_preferences_tab2_label1;
	public static String notification_preferences_tab2_label2;
	public static String notification_preferences_tab2_column1_header;
	public static String notification_preferences_tab2_column2_header;
	public static String notification_preferences_tab2_table_item1;
	public static String notification_preferences_tab2_table_item2;
	public static String notification_preferences_tab2_table_item3;
	public static String notification_preferences_tab2_table_item4;
	/**
	 * Label returned by AlertOneToOnePhone.getLabel.
	 */
	public static String notification_preferences_tab2_table_item5;
	/**
	 * Label returned by AlertInvitationsNwayPhone.getLabel.
	 */
	public static String notification_preferences_tab2_table_item6;
	public static String notification_preferences_tab2_table_item7;
	public static String notification_preferences_tab2_table_item8;
	public static String notification_preferences_tab2_table_item9;
	public static String notification_preferences_tab2_table_item10;
	public static String notification_preferences_tab2_button1;
	public static String notification_preferences_tab2_button2;
	public static String notification_preferences_tab2_label3;
	public static String notification_preferences_tab2_label4;
	public static String notification_preferences_tab2_label5;
	public static String notification_preferences_tab2_label6;
	public static String notification_preferences_tab2_label6a;
	/**
	 * Text of the bring-to-front checkbox in both phone entries; each sets it after the checkbox
	 * has been created.
	 */
	public static String notification_preferences_tab2_label7;
	/**
	 * Flash-window checkbox text, set by AlertOneToOnePhone after createFlashWindow.
	 */
	public static String notification_preferences_tab2_label8;
	public static String notification_preferences_tab2_label9;
	public static String notification_preferences_tab2_label10;
	public static String notification_preferences_tab2_label11;
	/**
	 * Text of the ring-phone checkbox that only AlertOneToOnePhone adds.
	 */
	public static String notification_preferences_tab2_label12;
	public static String notification_preferences_tab2_label13;
	public static String notification_preferences_tab2_default_sound;
	/**
	 * Label returned by AlertVoiceChat.getLabel.
	 */
	public static String notifications_preferences_voicechats_title;
	public static String notifications_preferences_voicechats_flash_taskbar;
	/**
	 * AlertVoiceChat puts this between anchor tags as the text of its Link, so the whole string
	 * becomes the clickable part and any markup in a translation is parsed by the Link too.
	 */
	public static String notifications_preferences_voicechats_alert_sound;
	public static String create_alert_dialog_modify_error_title;
	public static String create_alert_dialog_remove_error_title;
	public static String notification_pref_nwaychat;	
	public static String configure;
	
	public static String alert_settings_description;
	/**
	 * Passed to NLS.bind with the alert's label as the only argument, so a {0} in the value marks
	 * where the label appears. AlertSettingsDialog sets no title at all when the label is null.
	 */
	public static String alert_settings_title;
	public static String alert_type;
	public static String alert_type_alert;
	public static String alert_type_popup;
	
	public static String alert_apply_to_all;
	public static String alertmanager_animation_settings;
	public static String alert_apply_to_all_title;
	public static String alert_apply_to_all_message;
	public static String alert_display_window_type;
	public static String varies;
	public static String prob_playing_file_title;
	public static String prob_playing_file_error;
	public static String prob_playing_file;
	public static String prob_select_file;

	
	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
