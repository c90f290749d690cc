/*
 * String constants for looking up policy and configuration entries: ms.-numbered policy keys, the
 * text values those policies can take, and dotted configuration property names. The values are
 * plain strings because Policy stores its value as a String and PolicyCache maps each Policy by
 * its string key.
 */
package com.ibm.rtc.meetings.policy;

public class PolicyKeys {
	/**
	 * Key strings are used as given; the numbering has gaps, for example nothing between ms.3 and
	 * ms.7, and ENFORCE_PASSWORD shares ms.25 with STPolicy.PASSWD_POLICY_STR.
	 */
	public static final String ALLOW_GROUP_CHAT_PARTICIPATION = "ms.1";
	public static final String ALLOW_SCREEN_SHARING = "ms.2";
	public static final String ALLOW_REMOTE_CONTROL = "ms.3";
	public static final String MAXIMUM_FILE_UPLOAD_SIZE = "ms.7";
	public static final String MAXIMUM_LIBRARY_SIZE = "ms.8";
	public static final String USER_ROOMS_SIZE = "ms.9";
	public static final String REQUIRE_MEETING_ROOM_PASSWORD = "ms.10";
	public static final String ALLOW_MEETING_RECORDINGS = "ms.11";
	public static final String ALLOW_CONTENT_DOWNLOADS = "ms.12";
	public static final String ALLOW_SEARCH_HIDDEN_ROOMS = "ms.13";
	public static final String ALLOW_SEARCH_ROOMS = "ms.14";
	public static final String ALLOW_CREATE_NONPERSISTENT_ROOMS = "ms.15";
	public static final String ALLOW_SCHEDULED_MEETINGS_VIEW = "ms.16";
	public static final String ALLOW_AUTOCONNECT_DURINGSAMETIMECONNECTING = "ms.17";
	public static final String ALLOW_SHARING_P2P = "ms.18";
	public static final String USE_SHARING_BANDWIDTH_LIMIT = "ms.19";
	public static final String SHARING_BANDWIDTH_LIMIT = "ms.20";
	public static final String ALLOW_POLLING = "ms.21";
	public static final String ALLOW_HIGHLIGHTER_ANNOTATIONS = "ms.22";
	public static final String ENFORCE_PASSWORD = "ms.25";
	
	/**
	 * Three-level values for app sharing that reuse the DENY and ALLOW strings for 0 and 1, so
	 * which meaning applies depends on the key being read, not on the value.
	 */
	public static final String TURN_APPSHARE_OFF = "0";
	public static final String ALLOW_APPLICATION_SHARING = "1";
	public static final String ALLOW_ALL_APPSHARE = "2";
	
	/**
	 * Generic on/off values compared as text, so "1" matches ALLOW but a value such as "true"
	 * matches neither constant.
	 */
	public static final String ALLOW = "1";
	public static final String DENY = "0";
	
	/**
	 * Group chat values reuse "0" and "1", overlapping DENY and ALLOW.
	 */
	public static final String HIDE_GROUP_CHAT = "0";
	public static final String READ_ONLY_GROUP_CHAT = "1";
	
	/**
	 * Dotted configuration property names, kept distinct in form from the ms. policy keys.
	 */
	public static final String CONFIG_MANAGEDACCESS_OVERRIDE = "meeting.managedAccess.override";
	public static final String CONFIG_ENFORCEHIDDENROOMS = "meetingroomcenter.enforceHiddenRooms";
	public static final String CONFIG_ENFORCEHIDDENROOMS_NEWSERVER = "meetingroomcenter.hiddenRoomMode";	
	public static final String CONFIG_EDITROOMNAME = "meetingroom.allowRoomNameEdit";	
	public static final String CONFIG_CUSTOMENV = "customEnvironment";
	public static final String CONFIG_CONVERTIBLE_DOC_TYPES = "docshare.conversion.include";
	
	public static final String CONFIG_CSRF_TOKEN = "meeting.csrf.token";
	public static final String CONFIG_KEEP_ALIVE_INTERVAL = "meetingroom.keepAliveTime";
	public static final String CONFIG_USE_JOIN_UUID = "meetingroomcenter.useUUIDBasedURLs";
	public static final String CONFIG_REMOTE_CONTROL_ENABLED = "appshare.remotecontrol.enabled";
	public static final String CONFIG_SERVER_RECORDINGS = "recording.version";
	public static final String CONFIG_ENFORCE_PASSWORDS = "meetingroomcenter.passwords";
	public static final String CONFIG_PUBLIC_RECORDING = "recording.api.publicRecordingsEnabled";
	
	public static final String VALUE_CUSTOMENV_CLOUD = "lotuslive";
	
	/**
	 * Names of threshold settings only; their values and units are not defined here.
	 */
	public static final String CONFIG_LARGE_MEETING_THRESHOLD = "meeting.server.largeMeetingThreshold";
	public static final String CONFIG_LARGE_MEETING_AUTOSWITCH = "meeting.server.largeMeetingAutoSwitchThreshold";
	public static final String CONFIG_LARGE_MEETING_SHAREAUTODISABLETHRESHOLD = "meeting.server.appShareAutoDisableThreshold";

	public static final String CONFIG_BYPASS_PWD = "meeting.password.bypass";

	
}
