package com.ibm.rtc.meetings.ui.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Retrieves the appropriate value from file ensuring on corrent language
 * is used based on key
 *
 */
public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.ui.strings.messages"; //$NON-NLS-1$

	// INSERT NEW VALUES AND FIELDS BELOW THIS LINE
	public static String shareConfirmDlgTitle;
	public static String shareConfirmDlgMsg;
	public static String takeOverConfirmMsg;
	public static String lotusSametimeShellTitleText;
	public static String disconnectedFromSTDlgTitle;
	public static String disconnectedFromSTDlgMsg;
    public static String reconnectingShellTitle;
    public static String passwordDlgTitle;
	public static String passwordDlgMsg;
	public static String rememberPwdBtnTxt;
	public static String retryAttemptsMsg;
	public static String errPwdInvalidTitle;
	public static String errPwdFailureRequired;
	public static String errPwdFailureStrong;

	public static String loginDialogTitle;
	public static String loginDialogMsg;
	public static String lotusSTHiddenTitleTxt;
	public static String userNameTxt;
	public static String passwordTxt;

	public static String invalidFormatTitle;
	public static String invalidFormatMsg;
	public static String networkErrorDlgTitle;
	public static String networkErrorDlgMsg;
	public static String networkLostDlgTitle;
	public static String networkLostDlgMsg;
	public static String failedToConnectDlgTitle;
	public static String failedToConnectDlgMsg;
	public static String serverUnreachableDlgTitle;
	public static String serverUnreachableDlgMsg;
	public static String doubleUserJoinDlgTitle;
	public static String doubleUserJoinDlgMsg;
	public static String tryAgainBtnTxt;
	public static String forbiddenAccessDlgTitle;
	public static String forbiddenAccessDlgMsg;

	public static String passwordChangeSuccessDlgTitle;
	public static String passwordChangeSuccessDlgMsg;
	public static String passwordChangeFailedDlgTitle;
	public static String passwordChangeFailedDlgMsg;
	public static String passwordStrengthNotEnoughDlgTitle;
	public static String passwordStrengthNotEnoughMsg;
	public static String passwordRequiredDlgTitle;
	public static String passwordRequiredDlgMsg;

	public static String visibilityLbl;
    public static String isHiddenRoomLbl;
    public static String roomHiddenLblTxt;
    public static String roomNotHiddenLblTxt;
	public static String passwordLblTxt;
	public static String visibilityHelpVisibleTooltip;
	public static String visibilityHelpHiddenTooltip;
	public static String plGroupLbl;
	public static String plDispLbl;
	public static String plDispTxt;
	public static String plMsg;
	public static String joinErrorDlgTitle;
	public static String joinErrorDlgMsg;

	public static String action_reset_all;
	public static String action_cancel;
	public static String action_ok;
	public static String action_close;
	public static String action_yes;
	public static String action_no;
	public static String action_share;
	public static String action_save;
	public static String shareContentDlgTitle;
	public static String shareDocumentMenuTxt;
	public static String shareAppMenuTxt;
	public static String shareScreenMenuTxt;
	public static String shareCurrentDocMenuTxt;

    	//Room Information
	public static String room_info_title;
    	public static String room_name_label;
    	public static String room_description_label;
    	public static String room_owner_label;
    	public static String room_url_label;
    	public static String copy_link;
    	
    	public static String room_security_label;
    	public static String noteInstantRoom;
    	public static String enter_new_password;
    	public static String room_passwordPrompt;
	public static String room_editpassword;
	public static String room_editretypepassword;
	public static String room_editpasswordO;
	public static String MsgPswrdValid;
	public static String MsgTitlePswrdValid;
	public static String room_no_password;
	public static String room_has_password;
	public static String no_info_available;
	public static String set_password;
	public static String change_password;
	
	public static String cleanRoomDlgTitle;
	public static String cleanRoomDlgMsg;
	public static String cleanRoomBtnText;

	public static String roomBasicsTabText;
	public static String room_editav_callininfo;
	public static String room_edit_nopassword_label;
	public static String room_edit_passwordset_label;

	public static String roomToolsButtonText;
	public static String libraryQuotaTxt;	
	public static String libraryCurrentSize;
	public static String libraryAllowedSize;
	public static String librarySpaceRemaining;
	public static String libraryMaximumSize;
	public static String fileSizeUnits;

	// change password dialog
	public static String changePasswordDlgTitle;
	public static String newPasswordLbl;
	public static String retypePasswordLbl;
	public static String passwordsDontMatch;
	public static String confcallmedlg_haveconfcallme;
	public static String confcallmedlg_joincall;
	public static String meeting_call_started;
	public static String call_associated_meeting; 
	public static String DlgERTitle;
	public static String conferencingInfoTitle;
	public static String callInInfoTitle;
	public static String callInInfoTxt;
	public static String tollFreeTxt;
	public static String localTxt;
	public static String passcodeTxt;
	public static String copyCallInInfoBtn;
	public static String conferencingInfoPrompt;
	public static String conferencingInfoNoConfData;
	public static String restoreRoomLayout_title;
	public static String dialog_remove_permission_title;
	public static String dialog_remove_permission_message;
	public static String dialog_ellipsis;
	//DLG_ERROR
	public static String unknown_error_dialog_title;
	public static String unknown_error_dialog_message;
	public static String unknown_error_dialog_message_status;
	public static String helpMeetingRoomTitle;
	
	//help widget
	public static String customButton_label;
	public static String customButton_help;
	public static String customButton_alt;
	public static String tooltip_help_label;

	//room locked dialog
	public static String roomLockedDialogTitle;
	public static String roomLockedDialogMessage;
	public static String roomLockedDialogMessageSecond;
	public static String roomLockedDialogOwnerLabel;
	public static String roomLockedDialogAudioLabel;
	public static String roomLockedDialogTryAgainButton;
	public static String roomLockedDialogTakenTooLong;

	public static String managedAccessLabel;
	public static String managedAccessRoomOpen;
	public static String managedAccessRoomManaged;
	public static String managedAccessButton;
	public static String managedAccessTooltip;

	public static String createRoomHelpTooltip;

	//eject user
	public static String ejectUserDialogText;
	public static String endMeetingDialogText;

	//large meeting
	public static String roomInfoLargeMeetingText;

	//lecture style
	public static String lectureStyleTooltip;
	public static String visibilityTooltipVisible;
	public static String visibilityTooltipHidden;

	public static String customListAccessibleHelp;
	public static String roomInformationLectureStyleGroupTitle;
	public static String roomInformationLectureStyleLabel;

	 //Waiting Room
	public static String titleWaitingRoom;
	public static String labelWaitHere;
	public static String labelAutoJoin;
	public static String labelBelieveJoin ;
	public static String buttonStopWaiting;
	public static String titleTimeLimitReach;
	public static String labelTimeLimit;
	public static String labelRejoin;
	public static String buttonClose;

	//Room Creation Dialog
	public static String titleStartupDialog;
	public static String largeMeetingSec;
	public static String LargeMeetingSecHelp;
	public static String yesLargeMeeting;
	public static String noLargeMeeting;
	public static String welcomeLectureStyleMeeting;
	public static String welcomeLectureStyleMeetingHelp;
	public static String whoCanJoinMeetingSec;
	public static String whoCanJoinMeetingAnyOne;
	public static String whoCanJoinMeetingAllMembers;
	public static String whoCanJoinMeetingCompany;
	public static String selectWhoCanJoinMeeting;
	public static String passwordSec;
	public static String passwordRequiredTxt;
	public static String passwordGroupTitle;
	public static String passwordLabel;
	public static String confirmPasswordTxt;
	public static String startMeetingBtn;
	public static String cancelBtn;
	public static String roomRequirePassword;
	public static String passwordSet;
	public static String passwordAdditional;
	public static String passwordDelete;
	public static String passwordChange;
	public static String setPwdFailed;
	public static String PwdIncorrect;
	public static String roomPwdProtected;
	public static String labelWhoCanJoin;
	public static String actionSetPassword;
	public static String changePasswordTitle;
	public static String changePasswordDesc;
	public static String pwdSetDesc;

	public static String whoCanJoinRoomSetting;
	public static String promptStartupDialog;
	public static String labelInvite;
	public static String labelInviteOthers;

	public static String passwordSetOptional;
	public static String checkBoxPromptPassword;
	
	public static String actionClear;
	
	public static String largeMeetingSupportSec;
	public static String welcomeLargeMeeting;
	public static String checkBoxLargeMeeting;

	public static String whoCanJoinHelp;
	public static String onlyMemberJoinHelp;
	public static String allMemberJoinHelp;
	public static String anyoneJoinHelp;
	public static String joinHelpNote;

	public static String errorPasswordLengthTooShort;
	public static String errorPasswordLengthTooShort8;
	public static String warningAclViolation1;
	public static String warningAclViolation2;

	public static String labelMyCompany;
	
	//App Share user tooltip
	public static String appShareNote;
	public static String appShareNoteDes;

	//participant management
	public static String largeMeetingDialogTitle;
	public static String actionOK;
	public static String largeMeetingAttention;

	//Start Share
	public static String appShareTitle;
	public static String appShareUnavailableTitle;
	public static String appShareThresholdLimitReachTitle;
	public static String appShareUnavailableDesc;
	public static String appShareThresholdLimitReachDesc;
	public static String appShareWarning;
	public static String appShareWarningDesc;
	public static String appShareActiveUserWarning;

	//password error
	public static String errorPasswordNotMatch;
	public static String errorPasswordNotAllowed;
	public static String errorPasswordNotSet;
	public static String errorPasswordNotDelete;
	public static String errorPasswordRequired;

	public static String buttonUpdatePassword;

	public static String titleStartingSoon;
	public static String descStartingSoon;

	public static String clearAllMeetingContent;
	
	public static String moderatorPSTNPasscode;
	public static String moderatorPSTNPasscodeNote;
	public static String participantCode;

	// DO NOT EDIT BELOW THIS LINE
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{}
}
