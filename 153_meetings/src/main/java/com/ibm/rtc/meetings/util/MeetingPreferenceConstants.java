/*
 * Key names under which meeting settings are stored and read, plus three int codes for the server
 * connection type. Each String value here is distinct. Changing one makes anything saved under the
 * old key unreachable, and the new value must not match another key. The values are case-sensitive
 * literals, and in some cases they differ from the wording of the constant's name.
 */
package com.ibm.rtc.meetings.util;

public class MeetingPreferenceConstants {
	/**
	 * The NON-NLS markers tell Eclipse string externalization to leave these literals
	 * untranslated.
	 */
	public static final String PREF_USE_COMMUNITY_SERVER_CREDENTIALS = "useCommunityServer"; //$NON-NLS-1$
	public static final String PREF_COMMUNITY_SERVER_NAME = "communityServerName"; 			//$NON-NLS-1$
	public static final String PREF_USE_CUSTOM_CREDENTIALS = "useCustomCredentials";	//Default login credentials.		//$NON-NLS-1$
	public static final String PREF_USE_DEFAULT_COMMUNITY = "useDefaultCommunityCredentials"; //$NON-NLS-1$
	/**
	 * Some keys carry a meetings. prefix and others don't; the stored name is the literal exactly
	 * as written.
	 */
	public static final String PREF_USERNAME = "meetings.username";
	public static final String PREF_PASSWORD = "meetings.password";
	public static final String PREF_SERVERURL = "meetings.serverName";
	public static final String PREF_SERVER_ID = "meetings.serverId";
	public static final String PREF_SERVER_PORT = "meetings.serverPort";
	public static final String PREFS_SHOWMEETINGALERT = "meetings.showMeetingAlert";
	//Stored in minutes
	public static final String PREFS_SHOWMEETINGALERTMINS = "meetings.showMeetingAlertMins";
	//Count for recent rooms shown on the UI
	public static final String PREFS_RECENTROOMCOUNT = "meetings.recentRoomCount";
	//Flag to indicate that of meeting server is https or http
	public static final String PREF_USE_HTTPS = "meetings.useSSLforLogin";
	/**
	 * The SSL port is stored under its own key, separate from PREF_SERVER_PORT.
	 */
	public static final String PREF_SSL_PORT = "meetings.sslport";
	public static final String PREF_USE_HTTP = "meetings.http";
	//Stores the initial view of the Meeting Shelf
	public static final String PREFS_INITIALSHLEFVIEW = "meetings.initshelfview";
	//Should Meetings launch the room URL in an external browser
	public static final String PREFS_LAUNCHROOMURLRICHCLIENT = "meetings.launchURLRichClient";
	public static final String PREF_SERVER_LOCKED = "isServerLocked";
	public static final String PREF_SHOULD_REMOVE_DUPLICATES = "forceRemoveDuplicates";
	public static final String PREF_COMMUNITY_SERVER_ID = "communityServerId";
    public static final String PRE_CONFIGURED_IDS = "preconfiguredServerIds";
    /**
     * Holds RoomPassword, which is a different key from MeetingRoomInfo.ROOM_PASSWORD ("password")
     * even though both constants share a name.
     */
    public static final String ROOM_PASSWORD = "RoomPassword";
    public static final String PREF_CAN_REMOVE_SERVER = "canRemoveServer";
	/**
	 * Differs from LAST_ACTIVE_SERVER only in the case of the first letter, so the two name
	 * separate entries.
	 */
	public static final String PREFS_LAST_ACTIVE_SERVER = "lastActiveServer";
	public static final String UME_CRED_KEY = "meetings.cred.key";
	public static final String MEETINGS_PASSWORDS = "meetingsPassword";
	public static final String PREF_EXTERNAL_URL = "meetings.externalurl";
	public static final String PREF_CONTEXT_ROOT = "authenticationContextRoot"; 
	public static final String LAST_ACTIVE_SERVER = "LastActiveServer";
    public static final String MEETING_SERVER_IDS = "MeetingServerIds";
    /**
     * Int codes, unlike the String keys around them; each must stay distinct so that a stored code
     * maps to exactly one type.
     */
    public static final int TYPE_DIRECT_CONNECTION = 0;
    public static final int TYPE_REVERSE_PROXY_CONNECTION = 1;
    public static final int TYPE_SMART_CLOUD_CONNECTION = 2;
    public static final String PREF_CONNECTION_TYPE = "serverConnectionType";
    public static final String PREF_REVERSE_PROXY_BASE_URL = "reverseProxyBaseURL";
    public static final String PREF_REVERSE_PROXY_USERNAME = "reverseProxyUserName";
    public static final String PREF_USE_HTTP_PROXY = "useHttpProxy";
    public static final String PREF_PROXY_HOST = "proxyHost";
    public static final String PREF_PROXY_PORT = "proxyPort";
    public static final String PREF_PROXY_USERNAME = "proxyUserName";
    public static final String ACCOUNT_ID_PROXYPSWRD = "broadcastToolsPasswordProxy";
    public static final String ACCOUNT_ID_REVPSWRD = "broadcastToolsPasswordReverse";
    public static final String PREFS_SCHEDCALMTG_BRINGWINDOWFRONT = "schedCalBringFront";
    public static final String PREFS_SCHEDCALMTG_FLASHWINDOW = "schedCalFlashWindow";
    public static final String PREFS_SCHEDCALMTG_PLAYSOUNDFILE = "schedCalPlaySoundFile";
    public static final String PREFS_SCHEDCALMTG_SOUNDFILE = "schedCalSoundFile";
    public static final String PREFS_INSMTG_SHOWDIALOG = "instantMeetingShowDialog";
    public static final String PREFS_INSMTG_DEFAULTSERVER = "instantMeetingDefaultServer";
    public static final String PREFS_INSMTG_DEFAULTROOM = "instantMeetingDefaultRoom";
    public static final String PREFS_TOKEN_TIMEOUT_PERIOD = "tokenTimeoutPeriod";
    public static final String PREFS_ENFORCE_LOGIN_EMAIL = "loginEnforceEmailValidation";
    public static final String PREFS_POLICY_ALLOW_AUTOCONNECT = "PolicyAllowAutoConnectWhenConnecting";
    /**
     * Its stored name is loginDialogUserEnteredName, so the literal, not the constant's name, is
     * what appears in saved settings.
     */
    public static final String PREFS_CLEAR_LOGIN_USERNAME = "loginDialogUserEnteredName";
    
    /**
     * Its literal, isSmartCloud, is distinct from every other key here.
     */
    public static final String IS_SMARTCLOUD_SERVER = "isSmartCloud";
}
