/*
 * Exposes the telephony error texts that can be shown to users as public static String fields,
 * filled from one resource bundle. The static block hands the bundle name and this class to
 * initializeMessages, inherited from RtcMessages, when the class is first initialized. Java runs
 * that block before any outside code can read a field, so callers just read a field such as
 * Errors.null_parameter. The fields have no initializers, so a field stays null unless
 * initializeMessages assigns it. The private constructor means the class is used only through its
 * static fields.
 */
package com.ibm.collaboration.realtime.telephony.core.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Holds the error message that can be displayed to users.
 * 
 *
 **/
public class Errors extends RtcMessages {

    /**
     * Base name of the resource bundle that holds the texts. It is passed only to
     * initializeMessages in the static block, so renaming the bundle means changing this constant
     * alone.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.core.strings.errors"; //$NON-NLS-1$

    /**
     * Error texts used when call, listener, event, parameter, provider and list operations are
     * rejected; ParticipantImpl, for example, passes null_parameter, invalid_parameter and
     * unsupported_capability to the exceptions it builds.
     */
    public static String call_already_active;
    public static String cannot_change_call_id;
    public static String cannot_replace_participant_list;
    public static String duplicate_listener;
    public static String file_io_error;
    public static String file_not_found;
    public static String inactive_call;
    public static String initialization_error;
    public static String invalid_address_uri;
    public static String invalid_conference_callin_account;
    public static String invalid_event_call_id;
    public static String invalid_event_object_type;
    public static String invalid_event_participant_id;
    public static String invalid_event_type;
    public static String invalid_parameter;
    public static String invalid_provider_config;
    public static String invalid_service_type;
    public static String invalid_type_in_list;
    public static String moderator_only;
    public static String no_call_participants;
    public static String not_implemented;
    public static String not_video_call;
    public static String null_parameter;
    public static String object_not_serializable;
    public static String provider_not_found;
    public static String readonly_list;
    public static String service_unavailable;
    public static String unknown_call;
    public static String unknown_participant;
    public static String unknown_service_error;
    public static String unsupported_audio_type;
    public static String unsupported_capability;
    public static String video_settings_not_saved;
    public static String video_failed_to_initialize;

    /**
     * Messages about participants, service availability, phone configuration and naming, and a
     * provider being unable to start a call.
     */
    public static String unable_to_remove_participant_not_joined;
    public static String unavailable_with_colon;
    public static String unavailable;
    public static String softphone_unavailable_incomplete_confguration;
    public static String userconfig_unavailable_incomplete_confguration;
    public static String sametime_Computer_Softphone_Unavailable;
    public static String sametimePhoneFailedToInit;
    public static String sametime_phone_unavailable;
    public static String yourAlternateNumberWillBeUsed;
    public static String telephone_service_unavailable;
    public static String telephone_service_unavailable_msg;
    public static String insufficient_information;
    public static String please_enter_phone_name;
    public static String unique_name_required;
    public static String name_already_used_please_enter_phone_name;
    public static String device_error;
    public static String telephone_number_not_found;
    public static String provider_unable_initiate_call_sip;
    public static String provider_unable_initiate_call_h323;
    public static String provider_unable_initiate_call_telephony;
    public static String provider_unable_initiate_call_address;

    /**
     * Texts for missing directory information and for the title and body of a registration failure
     * message.
     */
    public static String error_dir_infor_not_received;
    public static String error_emailid_not_in_ldap;
    public static String error_telephone_number_not_in_ldap;
    public static String error_title_sip_registration_failure;
    public static String error_message_sip_registration_failure;

    /**
     * Messages that ask the user to check server, certificate and in-call relay settings.
     */
    public static String error_verify_sever_hostname_available;
    public static String error_verify_security_cert_available;
    public static String error_in_call_verify_turn_server;
    public static String error_in_call_verify_turn_settings;
    public static String error_in_call_verify_turn_authentication_conf;
    public static String error_in_call_verify_ice_allocation;
    public static String error_in_call_verify_turn_available;
    public static String error_in_call_verify_turn_went_down;
    public static String error_in_call_verify_turn_token_expire;
    public static String error_in_call_verify_turn_token_generation;
    public static String error_in_call_verify_turn_secretkeypath;

    /**
     * Kept as separate fields; an added message needs only a public static String field here,
     * declared before the static block runs.
     */
    public static String error_in_call_verify_turn_shared_secret_file;
    public static String error_verify_self_signed_cert_available;

    /**
     * Message text for network events.
     */
    public static String error_message_network_event;

    /**
     * Label texts for device problems (microphone, speaker, camera), registration failure and
     * video start-up.
     */
    public static String label_invalid_microphone;
    public static String label_invalid_speaker;
    public static String label_invalid_camera;
    public static String label_registration_failed_invalid_properties;
    public static String label_camera_not_supported;
    public static String label_speaker_microphone_not_working;
    public static String label_unable_to_start_video;

    /**
     * Label text for a failed call.
     */
    public static String label_sip_call_failure;

    /**
     * Messages for HTTP connection problems.
     */
    public static String error_message_httpconnect_pac;
    public static String error_message_httpconnect_timeout;

    static {
        // Runs once per class loader, on first use of Errors, so every read from outside sees the
        // fields after initializeMessages has returned.
        initializeMessages(BUNDLE_NAME, Errors.class);
    }

    /**
     * Only the static fields are meant to be used, so no instance is ever created.
     */
    private Errors() {
        // Prevent instantiation.
    }
}
