/*
 * Holds the user-visible strings of the phone book as public static fields. These fields are
 * filled from the messages bundle in this package when the class is first initialized. Eclipse NLS
 * matches each field to the bundle key with exactly the same name. Renaming a field therefore
 * needs the same rename in every properties file of the bundle. Other classes read these fields
 * directly, and PhoneBookQuickFind formats text_call through NLS.bind.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.strings;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{
	/**
	 * NLS resolves this base name to messages.properties in this package, along with its locale
	 * variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.messages"; //$NON-NLS-1$

	/**
	 * The private constructor keeps the class from being instantiated, since all its state is
	 * static.
	 */
	private Messages()
	{
		// Do not instantiate
	}

	/**
	 * As with every field below, this value comes from the bundle key of the same name, and the
	 * field must stay public, static and non-final so NLS can assign it.
	 */
	public static String filterCharacters;
	
	/**
	 * The groups below follow a name-prefix convention. Keep that convention when adding keys,
	 * because the key in the properties file must match the field name exactly.
	 */
	public static String label_company;
	public static String label_does_person_use_sametime;
	public static String label_im_id;
	public static String label_name;
	public static String label_number;
	public static String label_passcode;
	

	/**
	 * Menu and menu item names start with menu_ and menuitem_.
	 */
	public static String menu_file;
	public static String menu_edit;
	public static String menu_tools;
	public static String menu_help;
	public static String menuitem_new;
	public static String menuitem_del;
	public static String menuitem_import;
	public static String menuitem_export;
	public static String menuitem_pref;
	public static String menuitem_save;
	public static String menuitem_exit;
	public static String menuitem_copy;
	public static String menuitem_paste;
	public static String menuitem_cancel;
	public static String menuitem_callContact;
	public static String menuitem_callNumber;
	public static String menuitem_callInvite;
	public static String menuitem_help_topics;
	public static String menuitem_help_about;

	/**
	 * Tool item strings share the toolitem_ prefix.
	 */
	public static String toolitem_phone_contact;
	public static String toolitem_conference_number;
	public static String toolitem_automated_number;

	public static String toolitem_callContact;
	public static String toolitem_callNumber;
	public static String toolitem_callInvite;
	
	/**
	 * The number-type labels starting with numType_ also appear further down. Note that
	 * numtype_external uses a lowercase t, and its key must use the same spelling.
	 */
	public static String numType_mobile;
	
	/**
	 * This key and the next carry the class-style prefix PhoneBookEntryEditor_ rather than the
	 * lowercase grouping prefixes.
	 */
	public static String PhoneBookEntryEditor_invalidNumber;
	
	public static String PhoneBookEntryEditor_invalidNumberMessage;
	
	public static String text_pc;
	public static String numType_conference;
	public static String numType_home;
	public static String numType_sip;
	public static String numType_h323;
	public static String numType_work;
	public static String numType_default;
	public static String numtype_external;
	public static String numType_automated_response;
	public static String numType_personal_contact;
	public static String prompt_add_number;
	public static String prompt_del_number;
	public static String prompt_add_subgroup;
	public static String prompt_add_to_contact_list;
	public static String prompt_all;
	public static String prompt_up;
	public static String prompt_down;
	public static String prompt_cancel;
	public static String prompt_close;
	public static String prompt_create_group;
	public static String prompt_link_with_sametime_id;
	public static String prompt_lookup;
	public static String prompt_save;
	public static String prompt_replace_old_entry;
	public static String prompt_search;
	public static String prompt_select_group_to_add_contact;
	public static String prompt_type_name;
	public static String prompt_call;
	public static String prompt_video_call;
	public static String prompt_copy;
	public static String prompt_delete;
	public static String prompt_ok;
	public static String prompt_delCancel;
	public static String text_company_name;
	public static String text_contact_name;
	public static String text_contact;
	public static String text_number;
	public static String text_lookup;
	/**
	 * PhoneBookQuickFind binds this text to the phone number through NLS.bind, which replaces a
	 * {0} placeholder, so its translations need that placeholder for the number to appear.
	 */
	public static String text_call;
	public static String text_type;
	public static String text_search;
	public static String menu_phone_book;
	public static String title_link_with_sametime_id;
	public static String title_name;
	public static String title_company;
	public static String title_phone_number;
	public static String title_show_in_contact_list;
	public static String title_phonebook;
	public static String title_fullname;
	public static String title_add_group;
	public static String title_contacts;
	public static String title_title;
	public static String title_email;
	public static String tooltip_create_entry;
	public static String tooltip_create_new_entry;
	public static String tooltip_delete_entries;
	public static String tooltip_delete_entry;
	public static String tooltip_call_options;
	public static String error_entry_conflict;
	public static String error_imId;
	public static String warning_incomplete_title;
	public static String warning_incomplete_information;
	public static String editor_dirty;
	public static String question_save_changes;
	public static String question_duplicate;
	public static String question_duplicate_entry;
	public static String question_duplicate_contact_id;
	public static String delete_entry;
	public static String question_delete_entry;
	public static String delete_entries;
	public static String question_delete_entries;
	public static String delete_number;
	public static String question_delete_number;
	public static String delete_numbers;
	public static String question_delete_numbers;
	public static String title_contact_saved;
	public static String contact_saved;
	public static String format_number;
	public static String format_conference_number;
	public static String title_contact_removed;
	public static String message_contact_removed;
	public static String title_new;
	public static String prompt_show_in_contact_list;
	public static String prompt_remove_from_contact_list;
	public static String prompt_lookup_enter;
	public static String prompt_lookup_select;
	public static String label_show_in_contact_list;
 
	public static String label_newEntryFor;
	public static String label_automated_options;
	public static String text_automated_options;
	public static String text_passcode;
	public static String text_SIP_address;
	public static String text_H323_address;
	public static String numType_automated_options;
	
	public static String label_lookup_explaination;
	public static String text_in_SametimeContactList;
	public static String text_not_InSametimeContactList;
	
	public static String how_to_format_my_number_message;
	public static String how_to_format_a_phone_number;
	public static String how_to_format_a_sip_device;
	public static String copy_link_text;

	
	public static String dialog_phone_book_title;
	public static String dialog_phone_book_add_failed;

	public static String fPCCuRI;
	
	/**
	 * This initializer runs once at class initialization, before any field can be read, so every
	 * field holds its localized value on first access.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
