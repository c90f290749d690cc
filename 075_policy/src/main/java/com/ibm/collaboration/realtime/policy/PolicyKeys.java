package com.ibm.collaboration.realtime.policy;

/**
 * 
 * Policy attribute ids.
 */
public class PolicyKeys {

	/** When true, allow media transfers (otherwise they're disabled) */
	public static final String ALLOW_FILE_TRANSFER = "AllowFileTransfer";
	

	/** Maximum file transfer size in KB */
	public static final String MAX_FILE_TRANSFER_SIZE = "MaxFileTransferSize";

	/**
	 * When true, disallow sending of files with excluded extensions
	 */
	public static final String USE_EXCLUDE_FILE_TYPE = "UseExcludeFileTypes";

	/**
	 * When true, disallow sending of files with extensions found in following
	 * list (* is a wildcard) comma-delimited list
	 */
	public static final String EXCLUDED_FILE_TYPES = "ExcludedFileTypes";
	

	/**
	 * Is the Business Line telephony service supported? (Public Switch
	 * Telephone Network (PSTN) or Voice over IP (VOIP))
	 */
	public static final String BL_TELEPHONY_ENABLED = "BlTelephonyEnabled";

	/** When true, allow the creation instant ad-hoc meetings. */
	public static final String ALLOW_INSTANT_MEETINGS = "AllowInstantMeetings";

	
	/** When true, allow connections to users outside of this organization */
	public static final String ALLOW_CONNECT_TO_EXT_COMMUNITIES = "AllowExternalCommunities";

	/** When true, allow users to save current chat */
	public static final String ALLOW_SAVE_CHAT = "AllowSaveChat";

	/** When true, allow users to chat with one another using voice chat */
	public static final String ALLOW_VOICE_CHAT = "AllowVoiceChat";

	/** When true, allow meeting services */
	public static final String MEETING_SERVICES_ENABLED = "MeetingServicesEnabled";

	/** When true, allow users to schedule meetings using external client */
	public static final String SCHEDULE_MEETING_URL = "AllowScheduleMeeting";

	/** Attend meeting URL. */
	public static final String ATTEND_MEETING_URL = "AllowAttendMeeting";
	
	/** Meeting test URL. */
	public static final String TEST_MEETING_URL = "AllowTestMeeting";
	
	/** Meeting audio enabled */
	public static final String MEETING_AUDIO_ENABLED = "MeetingAudioEnabled";

	/** Meeting video enabled */
	public static final String MEETING_VIDEO_ENABLED = "MeetingVideoEnabled";

	/**
	 * When true, meetings are allowed to share applications
	 */
	public static final String ALLOW_MEETING_APPSHARE = "AllowMeetingAppshare";

	/** When true, allow users to use whiteboard in a multi-user meeting */
	public static final String ALLOW_MEETING_WHITEBOARD = "AllowMeetingWhiteboard";

	/**
	 * Meeting troubleshooting URL.
	 */
	public static final String MEETING_TROUBLESHOOT_URL = "AllowMeetingTroubleshoot";

	/** When true, users may browse the directory for contacts */
	public static final String ALLOW_BROWSE_DIRECTORY = "AllowBrowseDirectory";

	
	/**
	 * When true, allow Automatic Nicknames to load when starting a chat
	 */
	public static final String AUTONICKNAMES_DELIMETER = "AllowAutoNicknames";

	
	/** When true, allow users to post announcements on IM community. */
	public static final String ALLOW_ANNOUNCEMENTS = "AllowAnnouncements";

	/** When true, set the chat area to fixed with a scroll pane */
	public static final String SET_FIXED_CHAT = "AllowFixedChat";


	/**
	 * STeP is enabled when true, disabled when false
	 */
	public static final String STEP_ENABLED = "Step";

	/** When true, the STeP URL to be used when STeP is enabled */
	public static final String STEP_URL = "StepUrl";

	/** The UserInfo Servlet URL to be used to get directory information. */
	public static final String USER_INFO_SERVLET_URL = "UserInfoServletURL";

	/**
	 * true indicates that IBM Lotus Domino Audio Bridge is installed on the
	 * local client.
	 */
	public static final String AUDIOBRIDGE_INSTALLED = "AudioBridgeInstalled";
	
	/**
	 * true indicates that this organization is using selective awareness status service.
	 */
	public static final String SELECTIVE_STATUS_AVAILABLE = "SelectiveStatusAvailable";
	
	/** When true, allow group privacy. */
	public static final String GROUP_PRIVACY_AVAILABLE = "GroupPrivacyAvailable";	

	/**
	 * true if this organization uses virus scanning on incoming file transfers
	 * for users in this organization.
	 */
	public static final String VIRUS_SCANNING_AVAILABLE = "VirusScanningAvailable";

	/**
	 * URL used to check for Awareness Connect client updates.
	 */
	public static final String CONNECT_UPDATE_URL = "ConnectUpdateUrl";

	/**
	 * name of the config file that client should read to gather any server or
	 * client advanced tunable settings.
	 */
	public static final String RTC_GATEWAY_CONFIG = "RtcGatewayConfig";

	/**
	 * false indicates that all Awareness Connect clients in this organization
	 * should not save chat sessions.
	 */
	public static final String AUTO_SAVE_CHAT = "AutoSaveChat";

	/**
	 * true indicates that users are allowed to update awareness plugins that
	 * are installed on top of or separately from a base Awareness Connect
	 * install.
	 */
	public static final String ALLOW_USER_PLUGIN_UPDATES ="AllowUserPluginUpdates";

	/**
	 * true indicates that peer-to-peer file transfer is enabled.
	 */
	public static final String ALLOW_P2P_FILE_TRANSFER="AllowP2pFileTransfer";

	/**
	 * true indicates that users are allowed access to all Lotus Connections
	 * services. false indicates that activitites access will be disabled.
	 */
	public static final String EMBEDDED_CLIENT_FULL_ACCESS ="IntegratedClientFullAccess";

	/**
	 * number of days to keep chat history for
	 */
	public static final String AUTO_DELETE_CHAT_DAYS = "AutoDeleteChatDays";

	/**
	 * true if peer-to-peer video chats are allowed
	 */
		public static final String ALLOW_P2P_VIDEO_CHAT = "AllowP2PVideoChat";
	
	/**
	 * Enables use of custom emoticons.
	 */
	public static final String ALLOW_CUSTOM_EMOTICONS = "AllowCustomEmoticons";

	/**
	 * Check to restrict image size iff MAX_INLINE_IMAGE_SIZE_ENABLED
	 * is enabled, image size set with $MAX_INLINE_IMAGE_SIZE
	 */
	public static final String MAX_INLINE_IMAGE_SIZE_ENABLED = "MaxInlineImageSizeEnabled";

	/**
	 * Maximum inline image size if restriction enabled with
	 * MAX_INLINE_IMAGE_SIZE_ENABLED
	 */
	public static final String MAX_INLINE_IMAGE_SIZE = "MaxInlineImageSize";

	/**
	 * true indicates that users are allowed to take screen captures
	 * of the contents displayed on their screen. false indicates that
	 * users are disallowed from capturing their screen contents into
	 * image files.
	 */
	public static final String ALLOW_IMAGE_CAPTURES = "AllowImageCaptures";
	
	/**
	 * Users are allowed to log into multiple RTC realms which includes integration
	 * with Sametime/STEP. 
	 * </p>
	 * True - Allow to log into multiple RTC/IM communities
	 * False - DISABLE_LOGIN_TO_MULTIPLE RTC/IM communities. 
	 */
	public static final String ALLOW_MULTIPLE_COMMUNITIES =  "AllowMultipleCommunities";
	
	/**
	 * Flag that indicates whether the number of contact list entries should be
	 * limited to CONTACT_LIST_SIZE
	 */
	public static final String LIMIT_CONTACT_LIST_SIZE = "LimitContactListSize";
	
	/**
	 *  Contact List Size limit
	 */
	public static final String CONTACT_LIST_SIZE = "ContactListSize";
	
	/**
	 *  Video Bit Rate
	 */
	public static final String VIDEO_BIT_RATE = "VideoBitRate";
	
	/**
	 *  Voice Chat Port
	 */
	public static final String VOICE_CHAT_PORT = "VoiceChatPort";

	/**
	 *  Video Chat Port
	 */
	public static final String VIDEO_CHAT_PORT = "VideoChatPort";
	
	/**
	 * This policy is to disable login one more communities unless one community is default community
	 */
	public static final String DEFAULT_COMMUNITY_ONLY = "DefaultCommunityOnly"; 
	
	public static final String AWARENESS_EXT_NEED_PERM = "AwarenessExtNeedPerm";
	
	/**
	 * URL of the Branding Info
	 */
	public static final String BRANDING_INFO = "BrandingInfo";
	
	/**
	 * flag to indicate whether optional update URLs should be included in the UpdateManager
	 */
	public static final String CONNECT_OPTIONAL_UPDATE_URLS = "ConnectOptionalUpdateUrls";
	
	/**
	 * Determines if screen sharing is allowed.
	 */
	public static final String ALLOW_SCREEN_SHARING = "AllowScreenSharing";
	
	/**
	 * Determines if screen control is allowed.
	 */
	public static final String ALLOW_SCREEN_CONTROL = "AllowScreenControl";
	
	/**
	 * Determines if the telephony services are available (for generic CSPI adaptor).
	 */
	public static final String TCSPI_SVC_AVAILABLE = "TcspiSvcAvail";

	/**
	 * Determines if we are allowed to chat with users that have enotes 
	 * disabled in their preferences 
	 */
	public static final String ALLOW_MRC_CHAT = "AllowMrcChat";

	/**
	 * Policy key to set the Max Subscribes allowed in Awareness Connect frontend before getting blocked
	 */
	public static final String MAX_SUBSCRIBES = "MaxSubscribes";

	/**
	 * Determines if we are allowed to broadcast our location to subscribe on the server.
	 */
	public static final String ALLOW_LOCATION_BROADCAST = "AllowLocationBroadcast";
	
	/**
	 * Determines if alerts are allowed to be received
	 */
	public static final String ALLOW_ALERTS = "AllowAlerts";
	
	/**
	 * Determines if changes to the privacy preferences are allowed
	 */
	public static final String ALLOW_PRIVACY_LISTS = "AllowPrivacyLists";
	
	/**
	 * Determines if the server policies allow for Do Not Disturb mode
	 */
	public static final String ALLOW_SELECTIVE_STATUS = "AllowSelectiveStatus";
	
	/**
	 * Determines if changes are allowed to the preferred devices
	 */
	public static final String ALLOW_PREFERRED_DEVICE_CHANGES = "AllowPreferredDeviceChanges";

	/**
	 * Determines if telephony is available for the user.
	 */
	public static final String ALLOW_TELEPHONY = "AllowTelephony";

	/**
	 * Determines the telephony options available to the user.
	 */
	public static final int ALLOW_TELEPHONY_VALUE_NONE = 1;
	/**
	 * ALLOW_TELEPHONY levels run from 1 (none) to 4 (all). An int preference read as 0 for an
	 * unset key matches none of them.
	 */
	public static final int ALLOW_TELEPHONY_VALUE_IM_ONLY = 2;
	public static final int ALLOW_TELEPHONY_VALUE_MEETINGS_ONLY = 3;
	public static final int ALLOW_TELEPHONY_VALUE_ALL = 4;
	
	/**
	 * Determines if policies allow changes to the offline rules
	 */
	public static final String ALLOW_OFFLINE_RULES = "AllowOfflineRules";
	
	/**
	 *  Determines if permanent rule changes are allowed
	 */
	public static final String ALLOW_PERMANENT_RULE_CHANGES = "AllowPermanentRuleChanges";
	
	/**
	 * Determines if the telephony SIP services are available.
	 */
	public static final String TCSPI_SIP_SVC_AVAILABLE = "TcspiSipSvcAvailable";
		
	/**
	 * Determines if participants' status updates are displayed in the chat area
	 */
	public static final String DISPLAY_STATUS_UPDATE_IN_CHAT = "DisplayStatusUpdateInChat";
	
	/**
	 * Determines if participants' status updates WHEN THEY CLOSE A CHAT WINDOW are displayed in the chat area
	 */
	public static final String DISPLAY_STATUS_WHEN_PARTNER_CLOSES_CHAT = "DisplayStatusWhenPartnerClosesChat";
	
	/**
	 * Determines if SIP trunking statistics and facility is available in this ORG.
	 */
	public static final String ALLOW_SIP_TRUNKING = "AllowSIPTrunking";
	
	/**
	 * Determines if user can transfer multiple files/folders at one time.
	 */
	public static final String ALLOW_MULTI_FILE_TRANSFER = "im.allowTransferringMultipleFilesAndFolders";
	
	/**
	 * Determines if user can transfer a single file to multiple nway participants
	 * at the same time
	 */
	public static final String ALLOW_NWAY_FILE_TRANSFER = "im.allowTransferringFilesToNwayParticipants";
	
	/**
	 * Determines the max number of files that can be in a file transfer session
	 */
	public static final String MAX_FILES_PER_FILE_TRANSFER = "im.maxNumberFilesUserCanTransferAtOneTime";
	
	/**
	 * Determines the max size (in KB) of a file transfer session
	 */
	public static final String MAX_TOTAL_SIZE_PER_FILE_TRANSFER = "im.maxTotalTransferSizeKilobytes";
	
	/**
	 * Determines the max number of participants allowed to receive a file in a transfer session
	 */
	public static final String MAX_NWAY_PARTICIPANTS_PER_FILE_TRANSFER = "im.maxNumberUsersToReceiveSingleFileInOneFileTransferSession";
	
	/**
	 * Determines if user can switch between Flat Contacts List view and Organizational Tree View 
	 */
	public static final String ALLOW_ORG_TREE_VIEW = "im.enableOrganizationTreeView";
	
	/**
	 * Determines if user is allowed to send message to offline contact
	 */
	public static final String ALLOW_SENDING_OFFLINE_MESSAGE = "im.enableOfflineMessages";
	
	/**
	 * Determines if persistent chat enabled
	 */
	public static final String PERSISTENT_CHAT_ENABLED = "im.persistentChatEnabled";

	/**
	 * Determines if third party meeting enabled.
	 */
	public static final String THIRD_PARTY_MEETING_ENABLED = "im.thirdPartyMeetingEnabled";

	/**
	 * Determines if the chat reaction feature is enabled.
	 */
	public static final String CHAT_REACTION_ENABLED = "im.chatReactionEnabled";

	/**
	 * List of core policies.
	 */
	public static final String[] DEFAULT_POLICIES = {	
												ALLOW_USER_PLUGIN_UPDATES, 
												ALLOW_P2P_FILE_TRANSFER
												};
	/** List of policies that are disabled in embedded home page for ST **/
	public static final String[] ST_EMBEDDED_ENTRY_DISABLED_POLICIES = {	
		ALLOW_FILE_TRANSFER,	
		ALLOW_P2P_FILE_TRANSFER,
		ALLOW_IMAGE_CAPTURES,
		ALLOW_VOICE_CHAT,
		ALLOW_P2P_VIDEO_CHAT,
		BL_TELEPHONY_ENABLED,
		TCSPI_SVC_AVAILABLE,
		ALLOW_MULTIPLE_COMMUNITIES,
		ALLOW_CONNECT_TO_EXT_COMMUNITIES,
		ALLOW_INSTANT_MEETINGS,
		ALLOW_ANNOUNCEMENTS
			};
	
	/**
	 * Policies that are locally set
	 */
	public static final String[] ST_EMBEDDED_ENTRY_LOCAL_POLICIES = {	
		ALLOW_LOCATION_BROADCAST,
		ALLOW_ALERTS,
		ALLOW_PRIVACY_LISTS,
		ALLOW_SELECTIVE_STATUS
		};
}
