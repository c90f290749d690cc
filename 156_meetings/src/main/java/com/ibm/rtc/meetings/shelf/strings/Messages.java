/*
 * Holds the plug-in's user-interface strings as public static fields that Eclipse's NLS class
 * fills from a properties bundle when this class is first initialized. The static initializer
 * passes the bundle's base name and this class to NLS.initializeMessages, which reads the
 * locale-specific properties files and the base file and stores each value in the field whose name
 * equals its key. Callers just read Messages.someField; nothing is instantiated, and no per-call
 * state exists beyond the values assigned once at load time.
 */
package com.ibm.rtc.meetings.shelf.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS follows the usual Eclipse message-class pattern. Loading works by reflection over
 * this class's fields, and only public static non-final fields are filled, so adding final or
 * private to a message field would leave it unset.
 */
public class Messages extends NLS {
	/**
	 * NLS turns the dots into slashes and appends .properties, so the base file must sit at
	 * com/ibm/rtc/meetings/shelf/strings/messages.properties on this bundle's classpath, with
	 * translations as locale-suffixed siblings such as messages_de.properties. Being private and
	 * final, this constant is never treated as a message key.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.shelf.strings.messages"; //$NON-NLS-1$
	/**
	 * Every public static String field is a message key. The field name must equal the key in the
	 * properties files exactly, including case, so renaming a field means renaming the key in the
	 * base file and in every translated file. A field with no matching key is not left null: NLS
	 * assigns it a placeholder text that names the missing message and logs a warning.
	 */
	public static String MsgTitleEditFailed;
	public static String MsgEditFailed;
	/**
	 * Keys here mix snake_case and camelCase. NLS imposes no naming style and only requires that
	 * each key be a legal Java identifier that matches a field.
	 */
	public static String nonplugin_invitation_message;
	public static String user_auth_credentials;
	public static String server_url_label; 
	public static String server_note_label;
	public static String auto_launch_meetings;
	public static String launch_browser_rooms;
	public static String provide_all_rooms_view;
	public static String lockedServer;
	public static String forSoundOptions;
	public static String join_meeting;
	public static String invitePeopleTitle;
	public static String invitePeopleMessage;
	public static String inviteGroupTitle;
	public static String inviteAdditionalMessage;
	public static String serverCommunityLabel;
	public static String serverCommunityLabelRB;
	public static String svrConnSettings;
	public static String svrConHTTP;
	public static String svrConHTTPS;
	public static String svrProxyPort;
	public static String svrProxyUser;
	public static String svrProxyPswrd;
	public static String svrAltDirConn;
	public static String svrAltHost;
	public static String svrAltReverse;
	public static String svrAltURL;
	public static String svrAltHTTPProxy;
	public static String svrAltHTTPProxyHost;
	
	/**
	 * Blank lines only group fields for readers. Field order has no effect on loading, because NLS
	 * matches each properties entry to a field by name, not by position.
	 */
	public static String meetingServersHeaderText;
	public static String removeButtonLabel;
	public static String addMeetingServerButtonLabel;
	public static String meetingServerTableHeader;
	public static String addMeetingServerTitle;
	public static String addServerIntroLabel;
	public static String identityGroupLabel;
	public static String verifyIdentityLabel;
	public static String isSmartCloudButtonLabel;
	public static String enterCredentialsLabel;
	/**
	 * Loading stores each value's raw text. Any {0}-style placeholders stay in the field until a
	 * caller formats the string, for example with NLS.bind, so changing the number or order of
	 * placeholders in a value means updating every caller that formats it.
	 */
	public static String errIncorrectPortTitle;
	public static String errIncorrectPortMessage;
	public static String errIncorrectSSLPortTitle;
	public static String errIncorrectSSLPortMessage;
	public static String calendarIncorrectPassword;
	public static String notesIncorrectPassword;
	public static String calendarNeedsPassword;
	public static String notesNeedsPassword;
	public static String calendarPluginNotFound;
	public static String calendarPluginException;
	public static String chairPrompt;
	public static String closeButton;
	public static String createRoomDialogTitle;
	public static String createRoomMeetingServerPrompt;
	public static String createRoomHiddenCheckbox;
	public static String createRoomNamePrompt;
	public static String createRoomPasswordPrompt;
	public static String createRoomPasswordOPrompt;
	public static String createRoomRetypePasswordPrompt;
	public static String createRoomConferencingPrompt;
	public static String createRoomNoConferencing;
	public static String createRoomSecurityPrompt;
	public static String errCalendarChairResolveTitle;
	public static String errCopyLinkTitle;
	public static String errCreateRoomMsg;
	public static String errCreateRoomDuplicateMsg;
	public static String errException;
	public static String errResolveFailureMsg;
	public static String errEmailResolveFailureMsg;
	public static String errLaunchRoomTitle;
	public static String errorDialogCancelBtn;
	public static String errorDialogDetailsBtn;
	public static String errorDialogOKBtn;
	public static String errUnauthorizedMsg;
	public static String errUnauthorizedTitle;
	public static String errServerSpecTitle;
	public static String errServerSpecMsg;
	public static String errCreateRoomFail;
	public static String errMaxRoomsUser;
	public static String errMaxRoomsOtherUser;

	public static String itemLinkJoin;
	public static String itemLinkMeetingRoom;
	public static String itemLinkMore;
	public static String locationPrompt;
	public static String loginSametimeMsg;
	public static String addServerMessage;
	public static String meetingLocation;
	public static String meetingPrompt;
	public static String menuCopyLink;
	public static String menuMeetingRoom;
	public static String menuEnterRoom;
	public static String menuViewAllRooms;
	public static String menuViewMyMeetings;
	public static String menuViewMyRooms;
	public static String menuViewRecentRooms;
	public static String menuViewSelRooms;
	public static String menuViewMeetingsOnServer;
	public static String menuPreferences;
	public static String roomChairPrefix;
	public static String searchRoomsBtn;
	public static String joinRoomBtn;
	public static String changeViewsBtn;
	public static String searchRoomsTitle;
	public static String selectedNameSuffix;
	public static String tipCreateRoom;
	public static String tipRefresh;
	public static String tipSearch;
	public static String tipCloseSearch;
	public static String tipSwitchViews;
	public static String tommorrowsMeetingsTitle;
	public static String msgChangePassword;
	public static String titleChangePassword;
	public static String msgDeleteRoom;
	public static String titleDeleteRoom;
	public static String menuRemoveRoom;	
	public static String menuEditRoom;	
	/**
	 * An empty value in a properties file is assigned as an empty string. Only a key that is
	 * absent from every file gets the missing-message placeholder.
	 */
	public static String noMeetingsFound;
	public static String failureMeetingsLoad;
	public static String noRecentMeetingsFound;
	public static String noMyRoomsFound;
	public static String noSelectedPersonRoomsFound;

	public static String shelf_server_config_bad_error;
	public static String login_error_message;
	public static String login_error_title;
	public static String viewAllRoomsTitle;
	public static String viewRecentRoomsTitle;
	public static String viewMyRoomsTitle;
	public static String viewLoadingMeetings;
	public static String viewSearchingMsg;
	public static String viewSearchingHiddenMsg;
	public static String viewSelectedRoomsTitle;
	public static String viewTitleMyMeetings;
	public static String viewTitleTodaysMeetings;
	public static String dragMeetingTitle;
	public static String dragCreatedRoom;
	public static String tipInviteToSelected;
	public static String menuInvite;
	public static String menuMeetingLocation;
	public static String startTimePrompt;
	public static String joinButton;
	public static String noLocationInfoMsg;
	public static String msgRemoveRecentRoom;
	public static String titleRemoveRecentRoom;
	public static String menuRemoveRecentRoom;
	public static String menuNewRoom;
	public static String menuRefreshView;
	public static String menuHelpTopics;
	public static String helpTopicsTitle;
	public static String menuNothingSelected;
	public static String passwordRequired;
	public static String noPasswordRequired;
	public static String chkSearchHidden;
	public static String menuCopyRoom;
	public static String menuCopyMeetingRoom;
	public static String inviteMeetingTitle;
	public static String inviteMeetingPrompt;
	public static String inviteMeetingPromptSvr;
	public static String inviteMeetingGroup;
	public static String inviteMeetingHiddenRoom;
	public static String inviteMeetingPrompt3;
	public static String inviteMeetingInviteAll;
	public static String inviteMeetingMaxInvites;
	public static String inviteMeetingOverMaxTitle;
	public static String inviteMeetingOverMaxMsg;
	public static String inviteMeetingTitle2;
	public static String inviteMeetingPrompt2;
	public static String menuInviteParticipants;
	public static String inviteMeetingFailureReasonResolve;
	public static String inviteMeetingFailureReasonDND;
	public static String inviteMeetingFailureReasonOffline;
	public static String inviteMeetingFailurePrompt;
	public static String inviteMeetingFailureColName;
	public static String inviteMeetingFailureColReason;
	public static String inviteMeetingFailureNotExists;
	public static String menuSortOrders;
	public static String menuSortByName;
	/**
	 * Unlike its neighbours, this field name starts with a capital letter. Because matching is
	 * case-sensitive, the properties key must keep this exact spelling, or the field receives the
	 * missing-message placeholder.
	 */
	public static String MenuSortActiveParticipants;
	public static String menuSortLastAccessed;
	public static String neverAccessed;
	public static String roomOwnerPrefix;
	public static String roomOwnerPrefixParens;
	public static String roomLastAccessed;
	public static String roomActive;
	public static String roomAccessedToday;
	public static String msgDeleteRoomPrefix;
	public static String msgServerNotConfigured;
	
	public static String prefSMPrompt;
	public static String prefSMGrpMtgAlert;
	public static String prefSMChkMeetingsStart;
	public static String prefSMAlertMins;
	public static String prefSMGrpRecentRooms;
	public static String prefSMRecentCount;
	public static String prefNotValid;
	public static String prefOutOfRange;
	public static String prefSMGrpMeetingRoom;
	public static String prefSMInfoLaunchURLRoom;
	public static String prefSMRichClient;
	public static String prefSMBrowserClient;
	
	public static String MsgTitlePswrdReq;
	public static String MsgPswrdReq;
	public static String schedCalTitle;
	public static String schedCalFlash;
	public static String schedCalTop;
	public static String InvitationRoomNotification;
	
	public static String alertJoinTitle;
	public static String alertJoinMessage;
	public static String alertJoinJoinBtn;
	public static String alertJoinJoinBtnTip;
	public static String alertJoinDeclineBtn;
	public static String alertJoinDeclineBtnTip;
	public static String alertCallData;
	
	public static String deleteServerDlgTitle;
	public static String deleteServerDlgMsg;

	public static String prefInstantMeetingHead;
	public static String prefInstantMeetingRoomServer;
	public static String prefInstantMeetingRoom;
	public static String prefInstantMeetingShowDialog;

	public static String loadingMeetingRoomsMsg;
	public static String temporaryRoomMsg;

	/**
	 * A key should appear only once per properties file. If a file repeats it, the later entry
	 * replaces the earlier one during loading, so the first value is silently lost.
	 */
	public static String dlgInstantMeetingTitle;
	public static String dlgInstantMeetingGroupTitle;
	public static String dlgInstantMeetingHead;
	public static String dlgInstantMeetingRoomServer;
	public static String dlgInstantMeetingRooms;
	public static String dlgInstantMeetingNewMtg;
	public static String dlgInstantMeetingsUseDefault;

	public static String temporaryMeetingRoomItem;
	public static String onlyTempRoomMsg;
	public static String onlyPersistRoomMsg;
	public static String noRoomsOnServer;
	public static String errNoInstantMtgs;
	public static String errNoInstantMtgsTitle;
	public static String warnConfWillRestart;
	public static String warnNoAVCaps;
	public static String conferencingTitle;
	public static String conferencingNone;
	public static String conferencingIntVideo;
	public static String conferencingIntNoVideo;
	public static String conferencingSAVVideo;
	public static String conferencingSAVNoVideo;
	public static String menuViewMeetingRoomInfo;
	public static String mridTitle;
	public static String mridRoomName;
	public static String mridChair;
	public static String mridURL;
	public static String mridCopyLink;
	public static String mridPassProtPrmpt;
	public static String mridPassProtYesVal;
	public static String mridPassProtNoVal;
	public static String mridVisibilityPrompt;
	public static String mridVisValueHidden;
	public static String mridVisValueNotHidden;
	public static String mridConfInfo;
	public static String mridCallIn;
	public static String mridConfPrompt;
	public static String mridBtnCopyCallIn;
	public static String mridNoConfData;
	public static String mridEnterRoom;
	public static String mridLoading;
	public static String mridNoRoomMsg;
	public static String mridSpecificRoomPrompt;
	public static String mridCreateRoom;
	
	public static String prefMeetingDataGroup;
	
	public static String networkConnectionDlgTitle;
	public static String networkConnectionDlgMsg;
	public static String btnInitMsgConnect;
	public static String btnInitMsgCancel;
	public static String prmptInitMsgSelectServer;
	public static String prmptInitMsgSingleServer;
	public static String prmptInitMsgServerPrompt;
	public static String prmptInitMsgConnecting;

	public static String errPswrdInvalidTitle;
	public static String errPswrdFailureRequired;
	public static String errPswrdFailureStrong;
	public static String errPswrdFailureMatch;
	public static String tipNoPassword;
	public static String tipHasPassword;
	public static String tipHiddenRoom;
	public static String tipNotHiddenRoom;
	public static String tipOwner;
	public static String tipManager;
	public static String tipActiveParticipants;
	
	public static String roomHiddenRoom;
	public static String roomPasswordRequired;
	
	/**
	 * Mixed-case prefixes such as DlgER and MsgTitle are just part of the keys; the properties
	 * entries must repeat them character for character.
	 */
	public static String DlgERBtnAddPswrd;
	public static String DlgERBtnSetPswrd;
	public static String DlgERChkHidden;
	public static String DlgERLblRoomNoReqPswrd;
	public static String DlgERLblRoomRequiresPswrd;
	public static String DlgERNamePrompt;
	public static String DlgEROwnerPrompt;
	public static String DlgERPswrdPrompt;
	public static String DlgERRPswrdPrompt;
	public static String DlgERTitle;
	public static String DlgERURLPrompt;
	public static String DlgERVisPrompt;
	public static String DlgERConferencingGrp;
	public static String DlgERLblConferencing;
	public static String DlgERNoConferencing;
	public static String MsgTitlePswrdValid;
	public static String MsgPswrdValid;
	public static String DlgERPasswordSetLabel;
	public static String DlgERNoPasswordLabel;
	
	public static String noMeetingsToday;
	public static String noMeetingsTomorrow;

	/**
	 * NLS first loads the most specific locale file and then the more general ones, and it does
	 * not overwrite a field that is already assigned. A translation missing one of these keys
	 * therefore shows the base file's value rather than the missing-message placeholder.
	 */
	public static String room_editav_specify_solution;
	public static String room_editav_solution_none;
	public static String room_editav_solution_new;
	public static String room_editav_join_call_with;
	public static String room_editav_telephone;
	public static String room_editav_computer;
	public static String room_editav_video;
	public static String room_editav_review_callininfo;
	/**
	 * The space before the semicolon has no effect; the field, and so the key, is
	 * room_editav_allowvideo.
	 */
	public static String room_editav_allowvideo ;
	public static String room_editav_expln_none;
	public static String room_editav_expln_extsvc;
	public static String room_editav_expln_intgstav;
	public static String room_editav_expln_nonintg;
	public static String room_editav_title;
	public static String room_editav_tt_available;
	public static String room_editav_tt_notavail;
	public static String room_editav_tt_notassoc;
	public static String room_editav_callininfo;
	public static String room_editav_savenewconftitle;
	public static String room_editav_savenewconfmsg;
	public static String room_editav_reviewcalldatatitle;
	public static String room_editav_canteditnow;
	public static String room_editav_limit;
	
	/**
	 * Even a generic key like name is looked up only in this class's bundle, so it cannot clash
	 * with same-named keys that other message classes load from their own bundles.
	 */
	public static String name;
	public static String conf_rooms_video_optimization;
	public static String conf_rooms_conf_line_rate;
	public static String conference_room;
	public static String shelf_view_recordings;
	public static String room_list_view_recording;
	public static String room_list_view_public_recording;
	public static String viewRecordingsDialog_title;
	public static String viewRecordingsDialog_roomLabel;
	public static String viewRecordingsDialog_recordingsLabel;
	public static String viewRecordingsDialog_nameHeader;
	public static String viewRecordingsDialog_dateCreatedHeader;
	public static String viewRecordingsDialog_expiresHeader;
	public static String viewRecordingsDialog_whoCreatedHeader;
	public static String viewRecordingsDialog_download;
	public static String viewRecordingsDialog_markPublic;
	public static String viewRecordingsDialog_delete;
	public static String myRecordingsView_created_label;
	public static String myRecordingsView_expired_label;
	public static String myRecordingsView_download;
	public static String myRecordingsView_More;
	public static String myRecordingsView_markPublic;
	public static String myRecordingsView_markPrivate;
	public static String myRecordingsView_delete;

	public static String meetingRoomSearchTextTip;
	public static String joinMeetingIDTextTip;
	
	public static String errMtgsNotAvailable;
	public static String errMtgsNotAvailableTitle;
	
	/**
	 * A new field appended here only needs a line in the base properties file to work in every
	 * locale, because the fallback described above supplies the base value wherever a translation
	 * lacks it.
	 */
	public static String moderatorPSTNPasscode;
	public static String moderatorPSTNPasscodeNote;
	
	static {
		// Runs exactly once, when the JVM initializes this class on its first use. Class
		// initialization completes before any thread can read a field, so every reader sees the
		// loaded values. The locale in effect at that moment decides which files are read, and
		// changing the default locale afterwards does not reload these strings.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instantiation. All message data lives in static fields, so an
	 * instance would carry no state of its own.
	 */
	private Messages() {
	}
}
