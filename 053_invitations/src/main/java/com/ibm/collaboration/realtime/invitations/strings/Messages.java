/*
 * Holds the user-visible texts of the invitations UI as public static String fields, such as the
 * community-chooser texts read by TooManyCommunitiesDialog. The fields have no initializers, so
 * any value they hold comes from the initializeMessages call in the static block, which receives
 * the bundle base name and this class.
 */
package com.ibm.collaboration.realtime.invitations.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public class Messages extends RtcMessages {
	
	/**
	 * The base name of the resource bundle passed to initializeMessages.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.invitations.strings.messages"; //$NON-NLS-1$

	/**
	 * Fields are read directly, for example Messages.community; they stay null if
	 * initializeMessages does not assign them.
	 */
	public static String InvitationRecievedDialog_Header_NWAY_2;
	public static String InvitationRecievedDialog_Header_Single;
	public static String InvitationRecievedDialog_Topic;
	
	public static String InvitationRecievedDialog_Join;
	public static String InvitationRecievedDialog_Decline;
	//invite dialog
	public static String InviteDialog_Telephone_services;
	public static String InviteDialog_Computer_audio_and_video_Web_cameras_services;
	public static String InviteDialog_computer_Audio_services;
	public static String InviteDialog_choose_invitees;
	public static String InviteDialog_username;
	public static String InstantMeetingInviteDialog_AdditionalTools;
	public static String Invitation_warning;

    public static String InviteDialog_topic_label;
    public static String InviteDialog_OkBtn;
	public static String InviteDialog_CancelBtn;
	//participants table
	public static String ParticipantsTable_InviteesHeader;
    public static String removeSelectedBtnText;
    public static String errorAddingToInvite;
    public static String errorExternal;
    public static String errorOffline;
    public static String errorOfflineMeeting;
    public static String errorDND;
    public static String errorDNDMeeting;
    public static String errorUnavailable;
    public static String errorHasActiveFileTransferTitle;
    public static String errorHasActiveFileTransferMsg;
    public static String removeInviteesErrorTitle;
    public static String removeUserMsg;
    public static String errorUsersCannotRecieveInvite;
    public static String errorUsersCannotRecieveInviteHeader;
    public static String errorMeetingUserNotInSameCommunity;
    public static String errorUserNotInSameCommunity;
    
    public static String modeMeetingTopicText;
    public static String modeChatNewTopicText;
    public static String modeJoinChatTopicText;
    public static String modeVoiceChatNewTopicText;
    public static String modeJoinVoiceChatTopicText;
    public static String modeTelephonyTopicText;
    public static String modeJoinTelephonyTopicText;
    public static String email;
	public static String inviteReceivedChatMultiple;
	public static String invtitaionDeclinedHeader;
	public static String invtitaionDeclinedMessage;
	public static String Microphone;
	public static String Speaker;
	public static String camera;
	/**
	 * These six fields are the labels, messages and tooltip that TooManyCommunitiesDialog shows.
	 */
	public static String sameCommunityErrorMsgMeeting;
	public static String sameCommunityErrorMsgChat;
	public static String pleaseSelectuserandCommunity;
	public static String communityMembersMessage;
	public static String communityMembersMessageIconTootltip;
	public static String community;
	
	
	public static String ACC_TOOL_AVAIBABLE;
	public static String ACC_TOOL_UNAVAIBABLE;
	public static String typetofindperson;
	public static String sendThisInvitationTo;
	public static String sendThisTo;
	public static String invitation_share_title;
	
	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor means the class is used only through its static fields.
	 */
	private Messages() {
	}
}
