/*
 * Holds the shared constants used with the native media library: integer event ids, ICE failure
 * codes, keys for event data, native library names, log levels and SIP transports. A static block
 * fills a list in which each entry's position equals an event id, so getEventAsString can turn an
 * id into a readable name. Ids 40 to 50 have no name and map to their own digits.
 * getMFWMediaMapping converts a call leg's media type into one of the two media flag values
 * defined first.
 */
package com.ibm.collaboration.realtime.telephony.mfw.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MFWConstants {

	/**
	 * Audio-video is 0, which is also the fallback value that getMFWMediaMapping returns for
	 * unknown media types.
	 */
	public static final int MEDIA_FLAG_VALUE_AUDIO_VIDEO = 0;

	public static final int MEDIA_FLAG_VALUE_AUDIO_ONLY = 1;

	/**
	 * ICE status Failed
	 */
	public static final int PLCM_MFW_ICE_STATUS_FAIL_CONN_TURN = 1;

	/**
	 * ICE failure codes 1 to 6 form a series separate from the event ids below, although the
	 * numbers overlap.
	 */
	public static final int PLCM_MFW_ICE_STATUS_FAIL_CONNECTIVITY_CHECK = 2;

	public static final int PLCM_MFW_ICE_STATUS_FAIL_TOKEN_AUTHENTICATION_WITH_TURN = 3;

	public static final int PLCM_MFW_ICE_STATUS_FAIL_ALLOCATION_TIMEOUT = 4;

	public static final int PLCM_MFW_ICE_STATUS_FAIL_CONN_TURN_BY_PROXY = 5;
	
	public static final int PLCM_MFW_ICE_STATUS_FAIL_ACTIVE_NODE_DOWN=6;

	/**
	 * String keys used to read values such as call id, media mode and refresh count from event
	 * data.
	 */
	public static final String MFW_CALL_ID = "callId";
	public static final String MFW_CALL_MEDIA_TYPE = "callMode";
	public static final String MFW_REFRESH_COUNT = "count";
	public static final String MFW_STREAM_ID = "streamid";
	/**
	 * Used as a timeout for hold responses; the constant carries no unit.
	 */
	public static final int holdResponseTimeout = 3000;
	public static final String MFW_TALKING_STATUS = "talkingStatus";
	public static final String MFW_TLS_CERT_ISHOSTNAMEOK = "isHostNameOK";
	public static final String MFW_TLS_CERT_FINGERPRINT = "fingerPrint";

	public static final String MFW_DEVICES_PROPERTY_FILE = "mfwdevices.properties";
	public static final String MFW_TLS_CERT_CONFIRMID = "confirmId";
	public static final String MFW_ICE_ERROR_CODE = "iceError";
	public static final String MFW_TLS_CERT_CERTFAILREASON = "certFailReason";

	public static final String MFW_SUTLITE_PARAM = "sutLiteMessage";
	public static final String MFW_SUTLITE_SUTLITEID = "sutLiteId";
	public static final String MFW_SUTLITE_PLACEID = "placeid";
	public static final String MFW_NEW_WIDTH = "newWidth";
	public static final String MFW_NEW_HEIGHT = "newHeight";
	
	/**
	 * TLS certificate error codes are kept as strings so they can be compared directly with text
	 * values.
	 */
	public static final String MFW_TLS_CERT_ERROR_18 = "18";
	public static final String MFW_TLS_CERT_ERROR_19 = "19";
	public static final String MFW_TLS_CERT_ERROR_20 = "20";
	
	public static final String REG_ID="regID";
	

	/**
	 * Base name of the native library. The Mac variant is the same name with a lib prefix.
	 */
	public static final String PLCMLIB = "stmfwsoftphone";
	public static final String PLCMLIB_MAC = "libstmfwsoftphone";

	/**
	 * Number of entries in the event name list
	 */
	private static final int EVENT_SIZE = 70;

	/**
	 * Log constants
	 */
	public final static String MFW_LOG_LEVEL_DEBUG = "DEBUG";
	public final static String MFW_LOG_LEVEL_INFO = "INFO";
	public final static String MFW_LOG_LEVEL_ERROR = "ERROR";

	/**
	 * SIP transport
	 */
	public final static String MFW_SIP_TRANSPORT_TLS = "tls";
	public final static String MFW_SIP_TRANSPORT_TCP = "tcp";

	/**
	 * EVENT TYPES
	 */
	public final static String MFW_EVENT_CALLER_DISPLAY_NAME = "CallerDisplayName";
	public final static String MFW_EVENT_CALLEE_DISPLAY_NAME = "CalleeDisplayName";
	public final static String MFW_EVENT_PEER_NAME = "PeerName";
	public final static String MFW_EVENT_REGISTRATION_FAILURE = "RegistrationFailure";
	/**
	 * Indexed by event id. It must hold exactly EVENT_SIZE (70) entries in id order, so that
	 * eventsList.get(id) gives the name of that id.
	 */
	private static List<String> eventsList = new ArrayList<String>(EVENT_SIZE);

	/**
	 * Ids 0 to 39 are contiguous. Each one equals the position of its name in the static block, so
	 * adding an id means adding its name at the same position and raising EVENT_SIZE.
	 */
	public static final int PLCM_MFW_UNKNOWN = 0;
	public static final int PLCM_MFW_SIP_REGISTER_SUCCESS = 1;
	public static final int PLCM_MFW_SIP_REGISTER_FAILURE = 2;
	public static final int PLCM_MFW_SIP_REGISTER_UNREGISTERED = 3;
	public static final int PLCM_MFW_SIP_CALL_INCOMING = 4;
	public static final int PLCM_MFW_SIP_CALL_TRYING = 5;
	public static final int PLCM_MFW_SIP_CALL_RINGING = 6;
	public static final int PLCM_MFW_SIP_CALL_FAILURE = 7;
	public static final int PLCM_MFW_SIP_CALL_CLOSED = 8;
	public static final int PLCM_MFW_SIP_CALL_HOLD = 9;
	public static final int PLCM_MFW_SIP_CALL_HELD = 10;
	public static final int PLCM_MFW_SIP_CALL_DOUBLE_HOLD = 11;
	public static final int PLCM_MFW_SIP_CALL_UAS_CONNECTED = 12;
	public static final int PLCM_MFW_SIP_CALL_UAC_CONNECTED = 13;
	public static final int PLCM_MFW_SIP_CONTENT_INCOMING = 14;
	public static final int PLCM_MFW_SIP_CONTENT_CLOSED = 15;
	public static final int PLCM_MFW_SIP_CONTENT_SENDING = 16;
	public static final int PLCM_MFW_SIP_CONTENT_IDLE = 17;
	public static final int PLCM_MFW_SIP_CONTENT_UNSUPPORTED = 18;
	public static final int PLCM_MFW_DEVICE_VIDEOINPUTCHANGED = 19;
	public static final int PLCM_MFW_DEVICE_AUDIOINPUTCHANGED = 20;
	public static final int PLCM_MFW_DEVICE_AUDIOOUTPUTCHANGED = 21;
	public static final int PLCM_MFW_DEVICE_VOLUMECHANGED = 22;
	public static final int PLCM_MFW_DEVICE_MONITORINPUTSCHANGED = 23;
	public static final int PLCM_MFW_STREAM_VIDEO_LOCAL_RESOLUTIONCHANGED = 24;
	public static final int PLCM_MFW_STREAM_VIDEO_REMOTE_RESOLUTIONCHANGED = 25;
	public static final int PLCM_MFW_NETWORK_CHANGED = 26;
	public static final int PLCM_MFW_INTERNAL_TIME_OUT = 27;
	public static final int PLCM_MFW_REFRESH_ACTIVE_SPEAKER = 28;
	public static final int PLCM_MFW_REMOTE_VIDEO_REFRESH = 29;
	public static final int PLCM_MFW_REMOTE_VIDEO_STATUSCHANGED = 30;
	public static final int PLCM_MFW_REMOTE_VIDEO_DISPLAYNAME_UPDATE = 31;
	public static final int PLCM_MFW_SIP_CALL_MODE_CHANGED = 32;
	public static final int PLCM_MFW_SIP_CALL_MODE_UPGRADE_REQ = 33;
	public static final int PLCM_MFW_TALKING_STATUS_CHANGED = 34;
	public static final int PLCM_MFW_CERTIFICATE_VERIFY = 35;
	public static final int PLCM_MFW_ICE_STATUS_CHANGED = 36;
	/**
	 * PLCM_MFW events for sutlite
	 */
	public static final int PLCM_MFW_SUTLITE_INCOMING_CALL = 37;
	public static final int PLCM_MFW_SUTLITE_TERMINATE_CALL = 38;
	
	public static final int PLCM_MFW_NOT_SUPPORT_VIDEOCODEC = 39;


	/**
	 * MFW MEDIA events
	 */
	public static final int MFW_MEDIA_STATS_RECEIEVED = 51;
	/**
	 * Sip realm registration failure
	 */
	public final static int MFW_MEDIA_SIP_RESGISTRATION_FAILURE = 52;

	/**
	 * Ids 53 to 69 continue the series after 51 and 52. Their names are the last 17 entries of
	 * eventsList.
	 */
	public final static int error_in_call_verify_turn_server = 53;

	public final static int error_in_call_verify_turn_settings = 54;

	public final static int error_in_call_verify_turn_authentication_conf = 55;

	public final static int error_in_call_verify_ice_allocation = 56;

	public final static int error_in_call_verify_turn_available = 57;

	public final static int error_in_call_verify_turn_went_down = 58;

	public final static int error_verify_security_hostname_available = 59;

	public final static int error_verify_self_signed_cert_available = 60;

	public final static int error_verify_security_cert_available = 61;

	public final static int label_invalid_microphone = 62;

	public final static int label_invalid_speaker = 63;

	public final static int label_invalid_camera = 64;

	public final static int label_registration_failed_invalid_properties = 65;

	public final static int label_camera_not_supported = 66;

	public final static int label_speaker_microphone_not_working = 67;

	public final static int label_unable_to_start_video = 68;

	public final static int label_sip_call_failure = 69;

	static {
		// Entries must be added in ascending id order. Inserting or dropping one line shifts every
		// later name onto the wrong id.
		eventsList.add("PLCM_MFW_UNKNOWN");
		eventsList.add("PLCM_MFW_SIP_REGISTER_SUCCESS");
		eventsList.add("PLCM_MFW_SIP_REGISTER_FAILURE");
		eventsList.add("PLCM_MFW_SIP_REGISTER_UNREGISTERED");
		eventsList.add("PLCM_MFW_SIP_CALL_INCOMING");
		eventsList.add("PLCM_MFW_SIP_CALL_TRYING");
		eventsList.add("PLCM_MFW_SIP_CALL_RINGING");
		eventsList.add("PLCM_MFW_SIP_CALL_FAILURE");
		eventsList.add("PLCM_MFW_SIP_CALL_CLOSED");
		eventsList.add("PLCM_MFW_SIP_CALL_HOLD");
		eventsList.add("PLCM_MFW_SIP_CALL_HELD");
		eventsList.add("PLCM_MFW_SIP_CALL_DOUBLE_HOLD");
		eventsList.add("PLCM_MFW_SIP_CALL_UAS_CONNECTED");
		eventsList.add("PLCM_MFW_SIP_CALL_UAC_CONNECTED");
		eventsList.add("PLCM_MFW_SIP_CONTENT_INCOMING");
		eventsList.add("PLCM_MFW_SIP_CONTENT_CLOSED");
		eventsList.add("PLCM_MFW_SIP_CONTENT_SENDING");
		eventsList.add("PLCM_MFW_SIP_CONTENT_IDLE");
		eventsList.add("PLCM_MFW_SIP_CONTENT_UNSUPPORTED");
		eventsList.add("PLCM_MFW_DEVICE_VIDEOINPUTCHANGED");
		eventsList.add("PLCM_MFW_DEVICE_AUDIOINPUTCHANGED");
		eventsList.add("PLCM_MFW_DEVICE_AUDIOOUTPUTCHANGED");
		eventsList.add("PLCM_MFW_DEVICE_VOLUMECHANGED");
		eventsList.add("PLCM_MFW_DEVICE_MONITORINPUTSCHANGED");
		eventsList.add("PLCM_MFW_STREAM_VIDEO_LOCAL_RESOLUTIONCHANGED");
		eventsList.add("PLCM_MFW_STREAM_VIDEO_REMOTE_RESOLUTIONCHANGED");
		eventsList.add("PLCM_MFW_NETWORK_CHANGED");
		eventsList.add("PLCM_MFW_INTERNAL_TIME_OUT");
		eventsList.add("PLCM_MFW_REFRESH_ACTIVE_SPEAKER");
		eventsList.add("PLCM_MFW_REMOTE_VIDEO_REFRESH");
		eventsList.add("PLCM_MFW_REMOTE_VIDEO_STATUSCHANGED");
		eventsList.add("PLCM_MFW_REMOTE_VIDEO_DISPLAYNAME_UPDATE");
		eventsList.add("PLCM_MFW_SIP_CALL_MODE_CHANGED");
		eventsList.add("PLCM_MFW_SIP_CALL_MODE_UPGRADE_REQ");
		eventsList.add("PLCM_MFW_TALKING_STATUS_CHANGED");
		eventsList.add("PLCM_MFW_CERTIFICATE_VERIFY");
		eventsList.add("PLCM_MFW_ICE_STATUS_CHANGED");
		eventsList.add("PLCM_MFW_SUTLITE_INCOMING_CALL");
		eventsList.add("PLCM_MFW_SUTLITE_TERMINATE_CALL");
		eventsList.add("PLCM_MFW_NOT_SUPPORT_VIDEOCODEC");
		// placeholders for the unused event ids 40 to 50
		for (int i = 40; i <= 50; i++) {
			// Ids 40 to 50 are unused, so eleven numeric names fill those slots. This keeps
			// MFW_MEDIA_STATS_RECEIEVED at index 51: 40 named entries plus 11 fillers.
			eventsList.add(String.valueOf(i));
		}
		// Ids 51 to 69 follow here. This brings the total to 40 + 11 + 19 = 70 entries, matching
		// EVENT_SIZE.
		eventsList.add("MFW_MEDIA_STATS_RECEIEVED");
		eventsList.add("MFW_MEDIA_SIP_RESGISTRATION_FAILURE");
		eventsList.add("error_in_call_verify_turn_server");
		eventsList.add("error_in_call_verify_turn_settings");
		eventsList.add("error_in_call_verify_turn_authentication_conf");
		eventsList.add("error_in_call_verify_ice_allocation");
		eventsList.add("error_in_call_verify_turn_available");
		eventsList.add("error_in_call_verify_turn_went_down");
		eventsList.add("error_verify_sever_hostname_available");
		eventsList.add("error_verify_self_signed_cert_available");
		eventsList.add("error_verify_security_cert_available");
		eventsList.add("label_invalid_microphone");
		eventsList.add("label_invalid_speaker");
		eventsList.add("label_invalid_camera");
		eventsList.add("label_registration_falied_invalid_properties");
		eventsList.add("label_camera_not_supported");
		eventsList.add("label_speaker_microphone_not_working");
		eventsList.add("label_unable_to_start_video");
		eventsList.add("label_sip_call_failure");
		Collections.unmodifiableList(eventsList);

	}

	/**
	 * Returns the name stored at position index. For example, 8 gives "PLCM_MFW_SIP_CALL_CLOSED"
	 * and 45 gives "45". Callers pass non-negative ids.
	 */
	public static String getEventAsString(int index) {
		// Any id of 70 or more falls back to entry 0, "PLCM_MFW_UNKNOWN", so an unknown high id
		// still yields a name.
		if (index < EVENT_SIZE)
			return eventsList.get(index);
		else
			return eventsList.get(0);
	}

	/**
	 * Mapping a sip leg media type to the matching media flag value
	 * 
	 * @param mediaType
	 * @return media flag value depending on the mediatype
	 */
	public static int getMFWMediaMapping(int mediaType) {
		// Starts as audio-video, so any media type without a case below, such as 0 or 7, returns
		// 0.
		int mediaValue = MEDIA_FLAG_VALUE_AUDIO_VIDEO;
		switch (mediaType) {
		// Media type 1 is the only one that maps to audio-only, giving a flag value of 1.
		case 1:
			mediaValue = MEDIA_FLAG_VALUE_AUDIO_ONLY;
			break;
		// Types 2 and 3 both map to audio-video (0), the same result as the default.
		case 2:
			mediaValue = MEDIA_FLAG_VALUE_AUDIO_VIDEO;
			break;
		case 3:
			mediaValue = MEDIA_FLAG_VALUE_AUDIO_VIDEO;
			break;
		// No change is needed here, because mediaValue already holds the audio-video value.
		default:
			break;
		}
		return mediaValue;
	}

}
