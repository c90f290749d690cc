/*
 * Holds the display text for the telephony, voice chat, video call and meeting audio and video
 * screens as public static String fields that other code reads directly, such as Messages.hang_up.
 * None of the fields has an initializer. The static block runs once, when the class is first
 * initialized, and passes BUNDLE_NAME and this class to the initializeMessages method inherited
 * from RtcMessages; that call is the only place in this class where text reaches the fields. The
 * class is final and its only constructor is private, so it serves purely as shared static state
 * and no instance is ever created.
 */
package com.ibm.collaboration.realtime.telephony.core.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * messages class for telephony ui.
 */
public final class Messages extends RtcMessages {

    /**
     * Base name handed to initializeMessages in the static block; it is this class's own package
     * name followed by messages. The NON-NLS marker tells Eclipse's string externalization checks
     * that this literal is an identifier, not text to translate.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.core.strings.messages"; //$NON-NLS-1$

    /**
     * No field in this class has an initializer, so each one reads null from class loading until
     * the static block runs, and it stays null if that call assigns nothing to it. Because the
     * fields are public and not final, any code can overwrite a value. Because they are static,
     * that change is seen by every reader of the class in the same class loader.
     */
    public static String chat_tooltip;

    public static String link_location;

    public static String voice_call;

    public static String voice_conv;

    public static String voice_chat;

    public static String start_call;

    public static String start_voice_call;

    public static String start_voice_chat;

    public static String could_not_start_call;

    public static String could_not_accept_call_from;

    public static String could_not_connect_to_call;

    public static String declined_the_invitation;

    public static String no_invitation_response;

    public static String voice_chat_started_by;

    public static String click_to_join;

    public static String voice_error;

    public static String joined_voice_chat;

    public static String stepped_out;

    public static String stepped_in;

    public static String started_recording;

    public static String stopped_recording;

    public static String left_voice_chat;

    public static String moderator;

    public static String voice_chat_ended;

    public static String error;

    public static String mute_user;

    public static String unmute_user;

    public static String reconnect;

    public static String disconnect_user;

    public static String remove_user;

    public static String err_while_connecting;

    public static String join_call;

    public static String end_call;

    public static String hang_up;

    public static String connect;

    public static String waiting_for_response;

    public static String connecting;

    public static String connected;

    public static String disconnected;

    public static String muted;

    public static String cancelled;

    public static String declined;

    public static String no_response;

    public static String talking;

    public static String transferred;

    public static String busy;

    public static String no_answer;

    public static String na;

    public static String file_extension_not_supported;

    public static String closing_window_warning;

    public static String mute_all;

    public static String unmute_all;

    public static String record_call;

    public static String stop_recording;

    public static String play_file;

    public static String audio_controls;

    public static String mute_microphone;

    public static String resume_audio;

    public static String pause_audio;

    public static String too_many_participants_warning;

    public static String large_num_warning_title;

    public static String cannot_participate_warning;

    public static String tooltip_cannot_chat;

    public static String select_group_with_online_members;

    public static String create_voice_chat_with_group;

    public static String save_recorded_calls_to;

    public static String change;

    public static String select_save_dir;

    public static String select_save_dir_txt;

    public static String compress_tip;

    public static String compress_audio;

    public static String recording;

    public static String choose_sound;

    public static String soundCalleeRing_desc;

    public static String soundCallerRing_desc;

    public static String soundHangUp_desc;

    public static String soundHold_desc;

    public static String soundBusy_desc;

    public static String sound_alerts;

    public static String invalid_sound_file_title;

    public static String invalid_sound_file_message;

    public static String sound_devices;

    public static String default_device;

    public static String alsa_sound_driver_tip;

    public static String use_alsa;

    public static String calls;

    public static String audio_in;

    public static String test_audio_locally;

    public static String test_audio_tip;

    public static String hear_yourself_talking;

    public static String telephony_prefs;

    public static String total_time;

    public static String close_win_warning;

    public static String close_win_warning_mod;

    public static String close_win_warning_title;

    public static String close_win_warning_mod_title;

    public static String cannot_participate_war_title;

    public static String cannot_participate_warning_list;

    public static String voice_chat_not_aval_to_all;

    public static String add_new_person;

    public static String accept;

    public static String decline;

    public static String reject;

    public static String reject_with_msg;

    public static String incoming_voice_chat;

    public static String incoming_video_call;

    public static String is_inviting_you_to_voice_chat;

    public static String incoming_phone_call;

    public static String is_inviting_you_phone_call;

    public static String join_call_instruction;

    public static String voice_chat_already_exists_title;

    public static String voice_chat_already_exists;

    public static String max_ppl_in_conference_title;

    public static String max_ppl_in_conference;

    public static String prob_recording_chat_title;

    public static String prob_recording_chat;

    public static String try_again;

    public static String prob_playing_file_title;

    public static String prob_playing_file;

    public static String voice_chat_error_title;

    public static String voice_chat_error;

    public static String end_call_mod_warning;

    public static String participant_count;

    public static String audio_tone_setting_txt;

    public static String audio_tones;

    public static String sel_audio_tones;

    public static String enable_all_sounds;

    public static String telephony_calls;

    public static String pc_calls;

    public static String incoming_call_alert;

    public static String incoming_call_tone;

    public static String calling_tone;

    public static String connection_ended_tone;

    public static String pause_resume_tone;

    public static String pause_tone;

    public static String resume_tone;

    public static String sec_to_time_out;

    public static String mute_alerts;

    public static String browse;

    public static String call;

    public static String call_me_at;

    public static String add_number;

    public static String edit_numbers;

    public static String edit_numbers_txt;

    public static String joined_call;

    public static String declined_call;

    public static String left_call;

    public static String reconnect_user;

    public static String my_current_number;

    public static String dialing;

    public static String volume;

    public static String louder;

    public static String quieter;

    public static String rename;

    public static String associate;

    public static String call_in_number;

    public static String rename_participant;

    public static String enter_new_name_for_participant;

    public static String server_unavailable_txt;

    public static String connection_ended;

    public static String server_unavailable;

    public static String connection_has_ended;

    public static String audio_mtg_couldnot_start;

    public static String s_meeting;

    public static String invite_help_txt;

    public static String no_online_users_invited_title;

    public static String no_online_user_invited;

    public static String call_ended;

    public static String call_failed;

    public static String missing_phone_num_title;

    public static String missing_phone_num;

    public static String topic;

    public static String choose_invitees;

    public static String username;

    public static String quickfind_label;

    public static String Invitation_warning;

    public static String Send;

    public static String Start_a_Call;

    public static String CallInviteDialog_Topic_text;

    public static String InvitationRecievedDialog_Header_NWAY_1;

    public static String InvitationRecievedDialog_Header_NWAY_2;

    public static String InvitationRecievedDialog_Header_Single;

    public static String InvitationRecievedDialog_Header_Single_Video;

    public static String InvitationRecievedDialog_Topic;

    public static String InvitationRecievedDialog_Private_Chat_Button;

    public static String InvitationRecievedDialog_Join;

    public static String InvitationRecievedDialog_Decline;

    public static String InvitationRecievedDialog_Msg_Above_Chat_With_Person;

    public static String InvitationRecievedDialog_Telephony_Tools_Info;

    public static String call_online_users_only;

    public static String connect_ST_first;

    public static String retrieving_number;

    public static String total_time_undef;

    public static Object voice_chat_invite_txt;

    public static String unmute_microphone;

    public static String diff_communities_participants_warning;

    public static String dialog_invite_to_voice_chat;

    public static String paused;

    public static String call_started;

    public static String voice_chat_failed;

    public static String unknown_call;

    public static String ringing;

    public static String s_voice_chat;

    public static String voice_plugin_not_intialized;

    public static String err_while_recording;

    public static String sel_at_least_one_contact_bl;

    public static String new_number;

    public static String previous_phone_call_list;

    public static String confirm_invitation_large_gp;

    public static String large_num_warning;

    public static String primary_phone_num;

    public static String secondary_phone_num;

    public static String do_not_show_my_num;

    public static String received_invitation_1_to_1_txt;

    public static String received_inviation_many_txt;

    public static String number_to_join_call;

    public static String start_recording_question;

    public static String start_recording_txt;

    public static String stop_recording_question;

    public static String stop_recording_txt;

    public static String disable_microphone_boost;

    public static String microphone_boost_note;

    public static String audio_out;

    public static String click_enter_num;

    public static String address_book_search;

    public static String end_call_title;

    public static String end_call_msg;

    public static String close_tele_win_warning;

    public static String close_tele_win_warning_mod;

    public static String close_tele_win_warning_title;

    public static String close_tele_win_warning_mod_title;

    public static String stop_audio;

    public static String play;

    public static String stop;

    public static String pause;

    public static String resume;

    public static String moderator_is;

    public static String disconnect_mod_warning;

    public static String remove_num_warning;

    public static String video_call;

    public static String corporate;

    public static String none;

    public static String err_missing_phone_num;

    public static String guest;

    public static String camera;

    public static String resolution;

    public static String default_resolution;

    public static String tools;

    public static String properties;

    public static String properties_launch_error_title;

    public static String properties_launch_error_desc;

    public static String resolution_note;

    public static String camera_preview;

    public static String video_camera;

    public static String default_loc_to_video_calls;

    public static String mute_alerts_video;

    public static String preview;

    public static String ok;

    public static String details;

    public static String mute_phone;

    public static String unmute_phone;

    public static String toll_free_num;

    public static String toll_num;

    public static String alternate_num;

    public static String passcode_num;

    public static String mute_video;

    public static String unmute_video;

    public static String prop_not_set_err;
    
    public static String my_video;

    public static String invite_to_video_call;

    public static String full_screen;

    public static String cannot_participate_video_war_title;

    public static String cannot_participate_video_warning;

    public static String cannot_participate_video_warning_list;

    public static String create_video_chat_with_group;

    public static String close_video_win_warning;

    public static String close_video_win_warning_mod;

    public static String close_video_win_warning_title;

    public static String close_video_win_warning_mod_title;

    public static String end_video_call_mod_warning;

    public static String s_video_call;

    public static String remote_video;

    public static String adjust_mic_vol;

    public static String adjust_speaker_vol;
    
    public static String unmute_speaker;
    
    public static String mute_speaker;

    public static String video_conv;

    public static String transfer_call;

    public static String switch_devices;

    public static String lock_call;

    public static String unlock_call;

    /**
     * louder_1 and quieter_1 are fields of their own, separate from louder and quieter declared
     * earlier. The numeric suffix is part of each name, so each of the four is assigned and read
     * independently.
     */
    public static String louder_1;

    public static String quieter_1;

    public static String dialpad_header;

    public static String audio_device;

    public static String you_have_voicemail;

    public static String no_voicemail;

    public static String adjust_volume;

    public static String volume_control;

    public static String speaker_volume;

    public static String available_numbers;

    public static String new_audio_connection;

    public static String donot_call;

    public static String available_for_call;

    public static String not_available_for_call;

    public static String unknown_call_availability;

    public static String invite_to_voice_call;

    public static String dial_number;

    public static String dial;

    public static String past_calls_displayed_here;

    public static String donot_disturb_msg;

    public static String meeting_msg;

    public static String type_to_find_name;

    public static String type_name_number;

    public static String cancel;

    public static String preferred_method_cannot_be_detected;

    public static String device_or_number;

    public static String select_a_number;

    public static String enter_new_num_for;

    public static String new_number_wo;

    public static String enter_new_num_to_call;

    public static String person_to_call;

    public static String previous_phone_list;

    public static String edit_nums_for;

    public static String available_nums;

    public static String invitee_cannot_use_voice_chat_title;

    public static String invitee_cannot_use_voice_chat_msg;

    public static String exceeded_num_participants;

    public static String one_or_more_doesnot_have_access_to_voice;

    public static String voice_belong_to_same_community;

    public static String too_many_people_voice;

    public static String partner_doesnot_voice;

    public static String one_or_more_doesnot_have_access_to_telephony;

    public static String call_participants_same_community;

    public static String too_many_ppl_selected_call;

    public static String set_preferred_num_in_loc;

    public static String call_mute_alerts;

    public static String indicate_who_speaking;

    public static String inviting_other_user;

    public static String pause_resume;

    public static String choose_device_voice_chat;

    public static String incoming_voice_call_from;

    public static String accept_this_will_disconnect;

    public static String currently_muted_speakers;

    public static String currently_muted_mic;

    public static String currently_muted_mic_speaker;

    public static String started;

    public static String current_num;

    public static String call_opts;

    public static String call_transfered_msg;

    public static String invitation_not_accpeted_remain;

    public static String dial_pad;

    public static String record;

    public static String call_controls;

    public static String mute_lock_all;

    public static String hold_call;

    public static String mute_my_speakers;

    public static String unmute_my_mic;

    public static String unmute_my_speakers;

    public static String mute_my_mic;

    public static String hold;

    public static String no_audio_capabilities;

    public static String left_the_call;

    public static String mute_lock_user;

    public static String hang_up_user;

    public static String choose_new_mod;

    public static String click_control_volume;

    public static String mute_users;

    public static String unmute_users;

    public static String hang_up_users;

    public static String disconnect_users;

    public static String you_r_now_mod;

    public static String mod_placed_u_mute;

    public static String like_to_be_unmute;

    public static String show_chat_area;

    public static String hide_chat_area;

    public static String user_speaking;

    public static String user_typing;

    public static String call_started_by;

    public static String call_ended_by;

    public static String has_declined_this_voice;

    public static String voice_ended_by;

    public static String telephony;

    public static String service_loc;

    public static String connection_unexpectedly_ended;

    public static String description_of_error;

    public static String chat_transcript;

    public static String current_location;

    public static String IsOffline;

    public static String NameStatus;

    public static String onMute;

    public static String unMuted;

    public static String volHelp;

    public static String callPhoneNumber;

    public static String video_status;

    public static String available;

    public static String user_has_video_cap;

    public static String video_device;

    public static String is_adding_video_call;

    public static String user_asked_dnd_video;

    public static String user_in_meeting_video;

    public static String cannot_do_video;

    public static String select_user_to_video;

    public static String moderated_call;

    public static String one_or_more_no_access_video;

    public static String start_video_call;

    public static String incoming_video_from;

    public static String computer;

    public static String computerPlusVideo;

    public static String select_ext_video_device;

    public static String select_ext_audio_device;

    public static String accepting_video_disconnet;

    public static String warning;

    public static String sec_to_call_time_out;

    public static String switch_audio_device;

    public static String switch_video_device;

    public static String new_audio_device;

    public static String dial_new_participant;

    public static String all;

    public static String mute;

    public static String hold_all;

    public static String resume_all;

    public static String mute_lock;

    public static String stop_video;

    public static String unmute_audio;

    public static String resume_video;

    public static String play_video_file;

    public static String more_actions;

    public static String send_my_video;

    public static String stop_sending_my_video;

    public static String preview_my_video;

    public static String full_screen_video;

    public static String exit_full_screen_video;

    public static String confirm_ending_video_call;

    public static String hang_up_mod_pass_control;

    public static String take_mod_control;

    public static String assign_as_mod;

    public static String place_user_in_video;

    public static String transfer_user;

    public static String stop_all_video;

    public static String dial_participant;

    public static String display_name;

    public static String set_preferred_num;

    public static String on;

    public static String speaking;

    public static String video_selected;

    public static String unmute;

    public static String hold_user;

    public static String default_loc_rec_video;

    public static String resume_user;

    public static String video_call_started_by;

    public static String joined_video_call;

    public static String left_video_call;

    public static String use_settings_for_video;

    public static String select_external_cam;

    public static String start_sending_video_when_call_starts;

    public static String no_cam_detected;

    public static String default_loc_rec_voice;
    
    public static String no_audio_video_cap;
    
    public static String alert_title;
    
    public static String alert_msg;
    
    public static String cannot_complete_call;
    
    public static String cannot_complete_call_offline;
    
    public static String cannot_complete_call_dnd;

    public static String email;

    public static String partner_dnd_sendEmail;

    public static String saved_numbers;
    
    public static String put_me_on_hold;
    
    public static String voice_chat_started;
    
    public static String set_phone_number_short;
    
    public static String cannot_complete_call_community;

    public static String preferred_numbers;
    
    public static String link_routing_numbers;
    
    public static String device_is_used_in_rules;
    
    public static String number_is_invalid;

    public static String adjust_ring_time;
    
    public static String rna_link;
    
    public static String ring_time_explanation;
    
    public static String ring_no_answer;
    
    public static String ring_no_answer_lbl;
    
    public static String lbl_computer_rna;
    
    public static String sounds;
    
    public static String mute_lock_users;

    public static String video_call_ended_by;

    public static String start_video_msg;

    public static String AlertTelephony_time_out_seconds;

    public static String AlertTelephony_set_sound_alerts;

    public static String AlertTelephony_telephony_notifications;

    public static String AlertTelephony_alert_for_incoming_invitation;

    public static String AlertTelephony_alert_note;

    public static String AlertTelephony_alert_not_for_dnd;

    public static String AlertTelephony_alert_not_for_dnd_note;

    public static String AlertTelephony_title;

    public static String no_access_msg;

    public static String varies;

    public static String donot_display_again;

    public static String close_tele_warning;

    public static String end_call_for_everyone;

    public static String save_to_pref_numbers;

    public static String yes;

    public static String no;

    public static String call_param;

    public static String routing_calls;

    public static String default_number;

    public static String saved_conditions;

    public static String edit_condition;

    public static String add_condition;

    public static String group_add;

    public static String label_location;

    public static String label_number;

    public static String alt_number;
    
    public static String cannot_unmute_headset;
    
    public static String invite_to_call;
    
    public static String config_error_msg;
    
    public static String dial_out;
    
    public static String telephony_not_available;
    
    public static String call_being_recorded;
    
    public static String video_audio_being_recorded;
    
    public static String lbl_auto_voicechat;
    
    public static String auto_vc_non_sut;
    
    public static String auto_vc_sut;
    
    public static String auto_vc_lnk;
    
    public static String auto_vc_title;
    
    public static String auto_vc_info;

    public static String always_show_my_video;

    public static String pc_to_pc_calls;

    public static String setting_unavailable;
    
    public static String add_by_address;
    
    public static String select_device;
    
    public static String add_device;
    
    public static String invite_by_device_address;
    
    public static String device_type;
    
    public static String address;
    
    public static String preferred_audio_device;
    
    public static String apply_device_all_locations;
    
    public static String wait_x_minutes;
    public static String ibmLotusSametimeConnect;
    public static String restartNow;
    public static String join_video_call_instruction;
    public static String video;
    public static String saved_rules;
    public static String add_new_rule;
    public static String cannot_call_ctc_dnd;
    public static String cannot_call_title;
    public static String service_error;
    public static String invite_help_txt_short;
    public static String restore_screen;
    public static String retrieving_numbers;
    public static String rejoin_err_msg;
    public static String call_number;
    public static String cannot_call_external;
    public static String moderator_control;
    // used by the conferencing provider (100), the softphone (093) and the call quality dialog (102)
    public static String audio_video;
    public static String capability_video_stats;
    public static String computer_audio_video;
    public static String copy_video_stats_to_clipboard;
    public static String default_conference_document_title;
    public static String ibm_sametime;
    public static String label_rtcp_note;
    public static String label_rtcp_note_remote;
    public static String person_incompatible_version_msg;
    public static String video_performance_level_excellent;
    public static String video_performance_level_good;
    public static String video_performance_level_poor;
    public static String video_stats_audio_header;
    public static String video_stats_incoming_tab;
    public static String video_stats_labelCodec;
    public static String video_stats_labelFractionLost;
    public static String video_stats_labelIncomingCumulativeLost;
    public static String video_stats_labelJitter;
    public static String video_stats_labelOutBitRate;
    public static String video_stats_labelOutFrameRate;
    public static String video_stats_labelOutgoingResolution;
    public static String video_stats_labelRTT;
    public static String video_stats_outgoing_tab;
    public static String video_stats_percentage_format;
    public static String video_stats_please_stand_by;
    public static String video_stats_statistics_header;
    public static String video_stats_str_name;
    public static String video_stats_technical_details;
    public static String video_stats_video_header;
    public static String video_stats_waiting;
    // used by the meeting-room audio/video part (168)
    public static String H323;
    public static String allow_unmute;
    public static String auto_mute_check_item;
    public static String auto_mute_check_item_mod;
    public static String avshelf_call_locked;
    public static String avshelf_conferencing;
    public static String avshelf_join_call;
    public static String avshelf_label_audio_controls_available;
    public static String avshelf_label_cancel_request_to_speak;
    public static String avshelf_label_info_lecture_style;
    public static String avshelf_label_listen_only_mode;
    public static String avshelf_label_menu_label_moderator_lecture_style;
    public static String avshelf_label_menu_label_participant_lecture_style;
    public static String avshelf_label_permission_to_speak;
    public static String avshelf_label_permitted_to_speak;
    public static String avshelf_label_request_to_speak;
    public static String avshelf_label_requests_to_speak;
    public static String avshelf_label_stream_call_started;
    public static String avshelf_label_stream_requested_to_speak;
    public static String avshelf_label_this_is_lecture_style;
    public static String avshelf_label_use_request_to_speak;
    public static String avshelf_label_wait_permission_to_speak;
    public static String avshelf_label_waiting_for_manager_to_start_call;
    public static String avshelf_service_unavailable;
    public static String avshelf_start_call;
    public static String avshelf_starting_call;
    public static String avshelf_title_lecture_style;
    public static String avshelf_title_listen_only_mode;
    public static String avshelf_title_permission_to_speak;
    public static String avshelf_video_starting;
    public static String avshelf_voice_and_video_not_available;
    public static String avshelf_voice_and_video_not_configured;
    public static String avshelf_waiting_moderator;
    public static String avshelf_waiting_participant_to_join;
    public static String call_in_information;
    public static String confcallmedlg_haveconfcallme;
    public static String continue_call_dialog_body;
    public static String continue_call_dialog_title;
    public static String dial_out_title;
    public static String dialout_disp_name;
    public static String dialout_ok;
    public static String dialout_phone_num;
    public static String dock;
    public static String general_stats_title;
    public static String general_stats_title_sc;
    public static String guest_with_index;
    public static String h323_not_supported;
    public static String how_to_format_my_h323_number_message_pref_page;
    public static String how_to_format_my_number_title;
    public static String how_to_format_my_phone_number_message;
    public static String how_to_format_my_sip_number_message_pref_page;
    public static String include_video_mod;
    public static String include_video_participants;
    public static String join_button;
    public static String join_dialog;
    public static String keep_call_active;
    public static String label_pref_char_length_limit;
    public static String make_video_check_item;
    public static String make_video_check_item_mod;
    public static String manual_dial_account_label;
    public static String manual_dial_default_label;
    public static String mega_dialog_device_tooltip;
    public static String mega_dialog_join_call_column_title;
    public static String mega_dialog_new_action;
    public static String mega_dialog_options_column_title;
    public static String menu_dial_out;
    public static String menu_join_with_computer_as_audio;
    public static String menu_join_with_computer_as_video;
    public static String menu_join_with_computer_no_video;
    public static String menu_join_with_telephone_or_video_device;
    public static String menu_show_call_in_info;
    public static String menu_start_with_computer_no_video;
    public static String menu_start_with_telephone_or_video_device;
    public static String mtg_new_callin_info_dlgtitle;
    public static String mtg_new_callin_info_instructions;
    public static String other_user_status_connected;
    public static String other_user_status_on_hold;
    public static String other_user_status_on_mute;
    public static String participant_limit_callee_msg;
    public static String participant_limit_mod_msg;
    public static String participant_limit_title;
    public static String resume_video_confirm;
    public static String resume_video_confirm_title;
    public static String room_editav_expln_extsvc;
    public static String room_editav_expln_intgstav;
    public static String room_editav_expln_none;
    public static String room_editav_expln_nonintg;
    public static String room_editav_join_call_with;
    public static String room_editav_limit;
    public static String room_editav_review_callininfo;
    public static String room_editav_rule_avprovider_change_activeconf_disconnect;
    public static String room_editav_rule_mgr_avprovider_currently_set;
    public static String room_editav_solution_new;
    public static String room_editav_solution_none;
    public static String room_editav_specify_solution;
    public static String room_editav_title;
    public static String room_joincall_addprefnum_dlg_body_tel;
    public static String room_joincall_addprefnum_dlg_body_video;
    public static String room_joincall_addprefnum_dlg_title;
    public static String room_joincall_noprefnumallow_dlg_body;
    public static String room_joincall_noprefnumallow_dlg_body_extra;
    public static String room_joincall_noprefnumallow_dlg_title;
    public static String select_type_and_enter_number;
    public static String serverUnreachableDlgMsg;
    public static String serverUnreachableDlgTitle;
    public static String sip_not_supported;
    public static String start_instant_meeting;
    public static String tel_not_supported;
    public static String telephony_av_for_meetings_referral;
    public static String teriminated_call_dialog_body;
    public static String teriminated_call_dialog_title;
    public static String tooltip_mod;
    public static String tooltip_mod_external;
    public static String type_sip;
    public static String type_tel;
    public static String undock;
    public static String use_as_my_default_provider;
    // used by the meetings shelf (156)
    public static String label_service_provider;
    public static String title_set_default_provider;
    public static String msg_set_default_provider;
    public static String video_stats_labelMeetingsPerformance;
    // used by the phone book (098)
    public static String numtype_conf;
    public static String sut_number_unavailable;
    public static String my_sut_number;
    public static String my_ip_number;
    public static String search_in_phonebook;
    public static String how_to_format_my_number_message_phonebook;

    static {
        // initialize resource bundle
        initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
	/**
	 * The fields from here on are declared after the static block, which Java allows. Static
	 * initializers and field initializers run in textual order. Because these fields have no
	 * initializers, nothing that runs after the block resets what it assigned. If any field below
	 * were given an initializer, that initializer would run after the block and overwrite the
	 * loaded text.
	 */
	public static String start_my_video;
	public static String stop_my_video;
	public static String pause_my_video;
	public static String resume_my_video;
	public static String video_controls;
	public static String show_pip;
	public static String hide_pip;
	public static String end_video_session;
	public static String stopped;
	public static String on_hold;
	public static String video_session_ended;
	public static String hidden;
	public static String phone_label;
	public static String phone_number;
	public static String edit_number;
	public static String add_new_number;
	public static String new_phone_number;
	public static String remove_phone_number;
	public static String remove_number;
	public static String save_number;
	public static String must_nonempty;
	public static String confirm_to_delete_phone_number;
	/**
	 * phone_label2 and phone_number2 are fields distinct from phone_label and phone_number just
	 * above. The trailing digit is part of each name, and the same holds for other suffixed names
	 * such as alt_number2, select_alt_num2 and label_location2.
	 */
	public static String phone_label2;
	public static String phone_number2;
	public static String office_phone;
	public static String mobile_phone;
	public static String home_phone;
	public static String set_phone_number;
	public static String num_not_valid;
	public static String external_num;
	public static String call_num;
	public static String seperator;
	public static String call_tooltip;
	public static String call_tooltip_BL;
	public static String in_a_meeting_msg;
	public static String call_in_progress;
	public static String cannot_place_a_call;
	public static String computer_as_phone;
	public static String calling_topic;
	public static String please_join_me;
	public static String disable_notification_pref;
	public static String mute_tooltip;
	public static String unmute_tooltip;
	public static String pause_call;
	public static String resume_call;
	public static String mod_audio_controls;
	public static String tele_close_window_header;
	public static String tele_close_window_note;
	public static String close_win_dont_hangup;
	public static String close_win_hangup;
	public static String close_win_endcall;
	public static String ring_time_1;
	public static String ring_time_2;
	public static String close_msg_softphone;
	public static String dialpad;
    
    public static String alt_num_label;
    
    public static String warning_link;
    public static String alt_number2;
    public static String location;
    public static String directory;
    
    public static String alternate_num_dialog_title;
    public static String saved_rules_label;
    public static String move_rule_up;
    public static String move_rule_down;
    public static String ineffective_rule_title;
    public static String ineffective_rule;
    public static String confirm_to_delete_rule;
    public static String IM_status;
    public static String preferred_number;
    public static String enabled;
    /**
     * Java names are case-sensitive, so Add_New_Rule, Move_Up and Move_Down are different fields
     * from add_new_rule, move_rule_up and move_rule_down declared elsewhere. Callers must use the
     * exact spelling and case of the field they mean.
     */
    public static String Add_New_Rule;
    public static String Remove_Selected_Rule;
    public static String Move_Up;
    public static String Move_Down;
    public static String caller;
    public static String date_and_time;
    public static String expand_all;
    public static String collapse_all;
    public static String label_caller;
    public static String label_daytime;
    public static String select_alt_num;
    public static String select_alt_num2;
    public static String location_name_changed;
    public static String err_must_be_int;
    public static String err_invalid;
    public static String default_condition_desc;
    public static String non_default_condition_desc;
    public static String second_num_desc;
    public static String third_num_desc;
    public static String alt_num_desc;
    public static String unnamed_location;
    public static String preferred_device_display_format;
    public static String computer_with_alternate_display_format;
    
	public static String default_view;
	// qfr
	public static String qfr_call_entry_line1;
	public static String qfr_call_entry_line2;
	public static String qfr_call_entry_line2_number;
	public static String qfr_chat_entry_line1;
	public static String qfr_chat_entry_line2;
	public static String qfr_call_phone_number;
	public static String phone_number_display_format;
	public static String prefered_number_for_making_calls;
	public static String prefered_device_for_making_calls;
	
	
	public static String title_call;
	public static String title_call_with;
	public static String title_call_from;
	public static String title_call_with_n_participants;
	public static String incoming_conf_call_and_number_partipants;
	public static String tooltip_leave_call;
	public static String tooltip_mute;
	public static String tooltip_pause_call;
	public static String tooltip_video_controls;
	public static String tooltip_full_screen;
	public static String tooltip_play_file;
	public static String tooltip_chat;
	public static String tooltip_send_file;
	public static String tooltip_start_instant_share;
	// menu
	public static String menu_file;
	public static String menu_view;
	public static String menu_tools;
	public static String menu_help;
	public static String menu_preferences;
	public static String menu_close;
	public static String menu_show_participant_list;
	public static String menu_show_participant_images;
	public static String menu_invite_another;
	public static String menu_add_to_contact_list;
	public static String menu_hold;
	public static String menu_resume;
	public static String menu_transfer_call;
	public static String menu_call_in_numbers;
	public static String menu_moderator_controls;
	public static String menu_dialpad;
	public static String menu_merge_active_calls;
	public static String menu_adjust_sound_levels;
	public static String menu_start_video;
	public static String menu_transfer_file;
	public static String menu_post_to_group_chat;
	public static String menu_start_instant_share;
	public static String menu_access_other_tools;
	public static String menu_help_topics;
	public static String menu_about_lotus_sametime;
	public static String menu_plug_ins;
	public static String menu_add_to_sametime_phonebook;
	public static String menu_share_screen;
	public static String menu_adjust_sound_settings;
	public static String menu_new_number;
	public static String menu_convert_to_chat;
	public static String menu_send_to_voicemail;
	public static String menu_forward_call;
	public static String menu_mute_microphone;
	public static String menu_unmute_microphone;
	public static String menu_invite_others;
	public static String menu_lock_call;
	public static String menu_unlock_call;
	public static String menu_mute_all;
	public static String menu_unmute_all;
	public static String menu_leave_call;
	public static String menu_end_call_disconnect_person;
	public static String menu_end_call;
	public static String menu_end_call_for_everyone;
	public static String menu_adjust_volume;
	public static String menu_adjust_volume_person;
	public static String menu_merge_active_calls_quick;
	public static String menu_merge_active_calls_advanced;
	public static String dialog_adjust_sound_settings_title;
	public static String dialog_adjust_sound_settings_volume;
	public static String dialog_adjust_sound_settings_microphone;
	
	 public static String invitees;
	
    public static String new_rule;
    public static String edit_rule;
    public static String label_im_status;
    public static String label_location2;
    public static String label_preferred_number;
    public static String label_no_answer_1;
    public static String label_no_answer_2;
    public static String replace_rule_title;
    public static String replace_rule;
    public static String RNA_title;
    public static String RNA_seconds;
    public static String RNA_no;
    public static String anywhere;
    public static String status_any;
    public static String status_offline;
    public static String status_available;
    public static String status_away;
    public static String status_meeting;
    public static String status_dnd;
    public static String status_onthephone;
    public static String status_online;
    public static String status_unknown;
    public static String tooltiptext_timeout;
    public static String label_new_rule;
    public static String label_edit_rule;
    public static String label_permanent_rule;
	
    public static String alternate;
    public static String edit_preferred_nums;
    public static String confirm_to_delete_condition;
    public static String prompt_msg_loc_num;
	
    public static String  leave_call_close_window;
    public static String   leave_call_keep_window;
    public static String stay_on_call_close_window;
    public static String end_call_keep_window_open;
    public static String end_call_close_window;
    public static String stay_on_call;
    
    
    public static String is_calling;
    public static String is_calling_param;
    public static String is_calling_your_param;
    public static String is_calling_your_param_number;
    public static String specify_num_to_receive_call;
    public static String specify_num_title;
    
    public static String cannot_chat_with_user_error_msg;
    public static String call_window_group;
    public static String start_call_group;
    public static String warn_away;
    public static String warn_in_meeting;
    public static String warn_dnd;
    public static String warn_on_phone;
    public static String one_on_one_call;
    public static String participant_view;
    public static String image_view;
    public static String list_view;
    public static String dialog_invite_to_call;
    public static String exceed_call_limit_title;
    public static String call_anyway;
    
    public static String   leave_voice_msg;
    public static String donot_display_msg_again;
    public static String invalid_number;
    public static String   invalid_number_msg;
    public static String invite_others;
    public static String invite_others_title;
    public static String service_error_header;
    public static String accept_options;
    public static String decline_options;
    public static String answer_computer;
    public static String your_phone_ringing;
    public static String forward_call;
    public static String transfer_to_person;
    public static String transfer_to_number;
    public static String convert_to_chat_mod_only;
    public static String decline_conf;
    public static String start_video_with_sel_contact;
    
    public static String conference_number;
    public static String started_with_time;
    public static String called;
    public static String video_warning;
    public static String colon;
    public static String merge_active_calls;
    public static String quick_merge;
    public static String advanced_merge;
    public static String merge_dialog_text1;
    public static String merge_dialog_text2;
    public static String merge_option_formula;
    
    public static String person_to_call_is_away_title;
    public static String person_to_call_is_away_msg;
    public static String person_to_call_is_IAM_title;
    public static String person_to_call_is_IAM_msg;
    public static String person_to_call_is_dnd_title;
    public static String person_to_call_is_dnd_msg;
    public static String person_to_call_is_on_phone_title;
    public static String person_to_call_is_on_phone_msg;

    public static String cannot_start_audio_meeting;
    
    public static String floor_control_reinvite_participant;
    public static String floor_control_disconnect_participant;
    public static String floor_control_mute_participant;
    public static String floor_control_unmute_participant;
    public static String floor_control_adjust_volume_for_this_participant;
    public static String transfer_or_forward_call;
    public static String   find_existing_contact;
    public static String create_new_contact;
    public static String find_existing_contact_txt;
    public static String find_existing_contact_txt_no_phonebook;
    public static String  create_new_contact_txt;
    public static String  create_new_contact_txt2;
    public static String create_new_contact_txt_no_phonebook;
    public static String name;
    public static String save_to_st_phonebook;
    public static String save_new_contact_info;
    public static String add_button_lbl;
    public static String remove_selected;
   
    
    
    public static String  client_id;
    public static String client_password;
    public static String passcode;
    public static String telephony_pref_txt;
    public static String label;
    public static String phone_num;
    public static String work;
    public static String office;
    public static String mobile;
    public static String home;
    public static String other;
    public static String add;
    public static String edit;
    public static String remove;
    public static String copy;
    public static String select_number;
    public static String close;
    public static String number_hidden;
    public static String conf_call_settings;
    public static String conf_options;
    public static String indicate_req_fields;
    public static String use_dynamic_conf;
    public static String telephony_provider;
    public static String service_locations;
    public static String telephony_providers;
    public static String telephony_provider_for_comm;
    public static String prop_used_not_correct;
    public static String prop_used_not_correct_txt;
    public static String set_notification_style;
    public static String enter_new_number;
    
    public static String  close_window;
    public static String  close_window_1;
    public static String  close_window_2;
    public static String  close_window_label;
    public static String  hang_up_when_close;
    public static String  disconnect_all_when_close;
    
    
    public static String emergency_phone_numbers;
    public static String emergency_phone_number_separator;
    public static String emergency_phone_number_warning;
    public static String emergency_phone_number_warning_button_label;
    public static String emergency_phone_number_warning_title;

    /**
     * These are ten separate fields, one per keypad digit, declared 1 through 9 and then 0. They
     * are not an array or a map, so code that needs the text for a given digit has to select the
     * field by its name.
     */
    public static String phone_digit_1_letters;
    public static String phone_digit_2_letters;
    public static String phone_digit_3_letters;
    public static String phone_digit_4_letters;
    public static String phone_digit_5_letters;
    public static String phone_digit_6_letters;
    public static String phone_digit_7_letters;
    public static String phone_digit_8_letters;
    public static String phone_digit_9_letters;
    public static String phone_digit_0_letters;


    public static String sametime_av_conferencing_label;

    public static String external_av_conferencing_label;

    //	 Do not instantiate
    private Messages() {
        // Calls the no-argument RtcMessages constructor. The class is final and this private
        // constructor is its only one, so neither outside code nor a subclass can create an
        // instance, and every field is reached statically through the class.
        super();
    }

}
