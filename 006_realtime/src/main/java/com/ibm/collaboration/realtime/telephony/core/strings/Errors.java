/*
 * Holds the error texts of the telephony core as public static String fields, one per message,
 * which the static block hands to the inherited initializeMessages together with the errors bundle
 * name. Callers read a field such as Errors.unknown_call directly, and the private constructor
 * keeps the class from being instantiated.
 */
package com.ibm.collaboration.realtime.telephony.core.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public class Errors extends RtcMessages {
	
	/**
	 * Base name of the resource bundle; the NON-NLS marker stops Eclipse string externalization
	 * from flagging this literal.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.core.strings.errors"; //$NON-NLS-1$
	
	/**
	 * The fields are neither final nor initialized, so they stay null until the static block's
	 * initializeMessages call assigns them.
	 */
	public static String invalid_parameter;
	public static String not_implemented;
	public static String unknown_service_error;
	public static String unknown_call;	
	public static String cannot_replace_participant_list;
	public static String readonly_list;
	public static String invalid_type_in_list;
	public static String unsupported_audio_type;	
	
	public static String invalid_address_uri;
	public static String unknown_participant;
	public static String provider_not_found;
	public static String invalid_service_type;
	public static String null_parameter;
	public static String no_call_participants;
	public static String initialization_error;
	public static String not_video_call;
	public static String inactive_call;
	public static String video_failed_to_initialize;
	public static String video_failed_to_initialize_transfer;
	public static String video_settings_not_saved;	
	
	public static String object_not_serializable;	
	
	//call event errors
	public static String invalid_event_object_type;
	public static String invalid_event_call_id;
	public static String invalid_event_participant_id;
	public static String invalid_event_type;
	
	public static String call_already_active;
	public static String cannot_change_call_id;
	public static String moderator_only;
	public static String service_unavailable;
	public static String unsupported_capability;
	public static String duplicate_listener;
	public static String file_not_found;
	public static String file_io_error;
	
	
    static {
    	// initialize resource bundle
    	initializeMessages(BUNDLE_NAME, Errors.class);
    }

    private Errors() {}

}
