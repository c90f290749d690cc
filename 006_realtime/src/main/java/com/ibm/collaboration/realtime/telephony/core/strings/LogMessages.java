/*
 * Provides the telephony log message texts as public static String fields that Eclipse's NLS fills
 * from the logmessages resource bundle when the class is initialized. NLS.initializeMessages
 * matches each field to the bundle key of the same name and assigns the localized text, so the
 * field name is the key, and code reads a message as LogMessages.opening. The static block runs
 * once, on first use of the class, before other code can read any field. The class is final with a
 * private constructor, so it is neither subclassed nor instantiated.
 */
package com.ibm.collaboration.realtime.telephony.core.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {
	
	/**
	 * Base name passed to NLS. A properties file with this name, and any locale-specific variants
	 * of it, must be on the class path at the matching package path; for example, a French variant
	 * would be logmessages_fr.properties, picked when the default locale is French.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.core.strings.logmessages"; //$NON-NLS-1$

	// Log Messages
	public static String CListener_11;
	/**
	 * Names such as CListener_11 are bundle keys used exactly as they stand. The numbers need not
	 * be consecutive, and a field whose key is absent from the bundle gets an NLS placeholder text
	 * instead of a message, not null.
	 */
	public static String CListener_12;
	public static String CListener_13;
	public static String CListener_14;
	public static String CListener_2;
	public static String CListener_3;
	public static String CListener_5;
	public static String CListener_8;
	public static String CListener_9;
	public static String could_not_find_window;
	public static String could_not_find_open_window;
	public static String telephony_service_loaded;
	public static String received_event_from;
	public static String ignore_event;
	public static String many_to_many_create;
	public static String many_to_many_created;
	public static String many_to_many_enter_exit;
	public static String join_call_with_placeID;
	public static String closing_window_with_placeID;
	public static String err_while_inviting;
	
	public static String could_not_find_call_with_place;
	public static String file_extension_not_supported;
	public static String cannot_play_audio_file;
	public static String cannot_pause_audio_file;
	public static String cannot_stop_audio_file;
	public static String cannot_get_duration_audio_file;
	public static String cannot_set_audio_file;
	public static String initializing;
	public static String enabling_audio;
	public static String opening;
	public static String setting_voice_sound_devices;
	public static String setting_device_in;
	public static String setting_device_out;
	public static String setting_device_ring;
	
	
	public static String user_select_group;
	public static String cannot_get_max_num;
	public static String applying_setting_sound_alert_passed;
	public static String applying_setting_sound_devices_passed;
	public static String applying_setting_video_devices_passed;
	public static String applying_setting_recording_passed;
	public static String applying_setting_av_devices_passed;
	public static String failed_apply_setting;
	
	public static String policy_received;
	
	/**
	 * Renaming one of these numbered fields means renaming its key in the bundle too, since the
	 * match is by exact, case-sensitive name.
	 */
	public static String TelephonyUIPlugin_10;
	public static String TelephonyUIPlugin_34;
	public static String TelephonyUIPlugin_48;
	public static String TelephonyUIPlugin_49;
	public static String TelephonyUIPlugin_50;	
	
	public static String TelephonyUIPlugin_68;
	public static String TelephonyUIPlugin_69;
	public static String TelephonyUIPlugin_70;
	public static String TelephonyUIPlugin_71;
	public static String TelephonyUIPlugin_72;
	public static String TelephonyUIPlugin_73;
	
	public static String TelephonyUIPlugin_114;
	public static String TelephonyUIPlugin_116;
	public static String TelephonyUIPlugin_117;
	public static String TelephonyUIPlugin_118;
	public static String TelephonyUIPlugin_119;
	public static String TelephonyUIPlugin_121;
	public static String TelephonyUIPlugin_123;
	
	public static String SoundDevices_0;
	

	static {
		// Reflection here assigns every public static non-final String field declared in the
		// class, including those declared below this block. Because the assignment happens during
		// class initialization, threads that use the class afterwards see the loaded values
		// without further synchronization.
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
		// do not instantiate
	}
	
	/**
	 * These fields follow the static block, which is harmless only because they have no
	 * initializers. Adding one, such as = null, here would run after initializeMessages, in
	 * textual order, and overwrite the loaded text with that value.
	 */
	public static String alert_incoming_call;
	public static String accepting_call;
	public static String accepted_call;
	public static String CallActionDescriptor_39;
	public static String ConfCallSettings_2;
	public static String call_created_with_placeID;
	public static String could_not_invite_participant;
	public static String adding_call_to_calls;
	public static String EditPhoneDialog_20;
	public static String EditPhoneDialog_21;
	public static String EditPhoneDialog_0;
	public static String preferred_number_is_saved;
	public static String EditPhoneDialog_13;
	public static String EditPhoneDialog_16;
	public static String EditPhoneDialog_17;
	public static String NewPhoneDialog_1;
	public static String NewPhoneDialog_0;
	public static String starting_call;
	public static String connecting_call;
	public static String refreshing_nway;
	/**
	 * Declaration order has no effect on loading: NLS looks up each field by name, so these can be
	 * regrouped or reordered freely.
	 */
	public static String TelephonyCallHandler_0;
	public static String TelephonyCallHandler_1;
	public static String TelephonyCallHandler_10;
	public static String TelephonyCallHandler_12;
	public static String TelephonyCallHandler_14;
	public static String TelephonyCallHandler_16;
	public static String TelephonyCallHandler_18;
	public static String TelephonyCallHandler_19;
	public static String TelephonyCallHandler_2;
	public static String TelephonyCallHandler_3;
	public static String TelephonyCallHandler_4;
	public static String TelephonyCallHandler_6;
	public static String TelephonyCallHandler_8;
	public static String TelephonyChatWindowAction_0;
	public static String TelephonyChatWindowAction_10;
	public static String TelephonyChatWindowAction_12;
	public static String TelephonyChatWindowAction_14;
	public static String TelephonyChatWindowAction_16;
	public static String TelephonyChatWindowAction_18;
	public static String TelephonyChatWindowAction_20;
	public static String TelephonyChatWindowAction_8;
	
	public static String TelephonyConnectionPreferencePage_0;
	public static String TelephonyConnectionPreferencePage_1;
	public static String TelephonyConnectionPreferencePage_2;
	public static String TelephonyInviteDialog_11;
	public static String TelephonyInviteDialog_13;
	public static String TelephonyInviteDialog_15;
	public static String TelephonyInvitationReceivedDialog_14;
	public static String TelephonyInviteDialog_17;
	public static String TelephonyInviteDialog_19;
	public static String TelephonyInviteDialog_21;
	public static String TelephonyInviteDialog_22;
	public static String TelephonyInviteDialog_23;
	public static String TelephonyInviteDialog_25;
	public static String TelephonyInviteDialog_26;
	public static String TelephonyInviteDialog_27;
	public static String TelephonyInviteDialog_29;
	public static String TelephonyInviteDialog_3;
	public static String TelephonyInviteDialog_30;
	public static String TelephonyInviteDialog_33;
	public static String TelephonyInviteDialog_9;
	public static String TelephonyPreferences_0;
	public static String getting_call_with_placeID;
	public static String global_call_listener;
	public static String local_call_listener;
	public static String loading_telephony_service;
	public static String loading_voice_chat_service;
	public static String loading_video_chat_service;
	public static String updating_img_for;
	public static String updating_toolbar;
	public static String updating_status_txt;
	public static String getting_status_txt;
	public static String setting_video_sound_devices;
	public static String could_not_start_call;
	public static String converting_to_nway;
	public static String applying_setting_dir_compress;
	public static String applying_sound_setting;
	public static String applying_sound_devices_setting;
	public static String trying_play_audio_with_filename;
	public static String cannot_get_audioDeviceController;
	
	/**
	 * Like every field here, these must stay public and non-final, since NLS sets the values by
	 * reflection and skips fields that are final or not public.
	 */
	public static String cannot_create_layout;
	public static String cannot_set_audio_device;
	public static String cannot_set_device_in;
	public static String cannot_set_device_out;
	public static String cannot_set_device_ring;
	public static String set_mic_boost;
	public static String set_mic_device;
	public static String set_speaker_device;
	public static String set_ring_device;
	public static String failed_create_sound_alert;
	public static String many_to_many_invite;	
	public static String reconnecting_ST_buddy;
	public static String reconnecting_SIP;
	
	public static String cannot_stop_audio_test;
	public static String cannot_stop_start_audio_test;
	
	public static String enabling_audio_controls_win;
	
	public static String CommunityAdapter_1;
	public static String CommunityAdapter_8;
	public static String CommunityAdapter_9;
	public static String EventHandler_12;
	public static String EventHandler_13;
	public static String EventHandler_9;
	public static String PlayAudioDialog_0;
	public static String PlayAudioDialog_17;
	public static String PlayAudioDialog_18;
	public static String PlayAudioDialog_19;
	public static String PlayAudioDialog_2;
	public static String PlayAudioDialog_21;
	public static String TransferCallDialog_3;
	public static String TransferCallDialog_4;
	public static String VideoCallHandler_0;
	public static String VideoCallHandler_1;
	public static String VideoCallHandler_2;
	public static String VideoCallHandler_3;
	public static String VideoCallHandler_4;
	public static String VideoChatWindowAction_0;
	public static String VoiceChatWindowAction_0;
	public static String CallHandler_0;
	public static String CallHandler_1;
	public static String CallHandler_2;
	public static String CallHandler_3;
	public static String CallHandler_4;
	
	/**
	 * Field names mix snake case, camel case and class-based numbering; NLS cares only that each
	 * one matches its bundle key character for character.
	 */
	public static String ignoring_non_default_community_policy;
	public static String ignoring_telephony_community_policy;
	public static String isVideoPlace_called;
	public static String isVideoPlace_found;
	public static String isVideoPlace_not_found;
	public static String setIsVideoPlace_called;
	
	public static String end_call_invite_error;
	public static String missing_invitation_options;
	public static String service_init_error;
	public static String got_start_video;
	
	/**
	 * A bundle key with no field here is left unused by NLS, so removing a field does not require
	 * removing its key, whereas adding a field does require adding one.
	 */
	public static String headsetHoldPressed;
	public static String headsetMutePressed;
	public static String headsetTalkPressed;
	public static String headsetVolumeDownPressed;
	public static String headsetVolumeUpPressed;
	public static String headsetNoActiveCall;
	public static String headsetNotifierNotFound;
	public static String headsetUnknownEvent;
	public static String resetUserEventReceived;
	public static String processCallEvent;
	public static String endpoint_provider_error;
	public static String ignoringConnectionEvent;
	public static String addedParticipantToCall;
	public static String queueingCallEvent;
	public static String processingQueuedEvents;
	public static String serviceNotRegistered;
	
	/**
	 * Each field is a separate lookup, so two fields hold the same text only if the bundle repeats
	 * it under both keys.
	 */
	public static String cannot_load_endpoints;
	public static String cannot_save_endpoints;
	
	public static String participant_added_not_allowed_1to1;
	public static String participant_added_not_allowed_1to1_1;
	
	public static String adding_endpoint;
	
	/**
	 * A new message needs both a field here and a bundle key of the same name; a typo on either
	 * side leaves the field holding the placeholder text.
	 */
	public static String cannot_set_participant_image;
}
