/*
 * Holds user-interface texts for meeting preferences, invitation dialogs, error start pages, the
 * available-tools dialog and accessibility labels, one public static String field each. The static
 * initializer passes BUNDLE_NAME and this class to the inherited initializeMessages, which fills
 * each field from the bundle key with the same name. Because this happens during class
 * initialization, the first read of any field already sees the loaded text. The class only exposes
 * these fields and is not instantiated from outside.
 */
package com.ibm.collaboration.realtime.meetings.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Message keys used in locating strings via the NL strings and used in describing plug-in extensions, actions, etc.
 */
public class Messages extends RtcMessages
{
	/**
	 * Dotted base name resolved to the messages properties file; moving or renaming that file
	 * needs this string changed to match.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.meetings.strings.messages"; //$NON-NLS-1$

	/**
	 * Each field name is its lookup key, so renaming a field here also requires renaming its key
	 * in the bundle, spelling included.
	 */
	public static String							MeetingPrefrencePage_audio_video_tools;
	public static String							MeetingPrefrencePage_audio_video_tools_title;
	public static String							MeetingPrefrencePage_uppers_Message;
	public static String							MeetingPrefrencePage_uppers_Message_Ui_Hidden;
	public static String							MeetingPrefrencePage_Choose_Tools_Header;
	public static String							MeetingPrefrencePage_Choose_Tools_Text;
	public static String							MeetingPrefrencePage_Has_Mic;
	public static String							MeetingPrefrencePage_Has_Speakers;
	public static String							MeetingPrefrencePage_Has_Webcamera;
	public static String							MeetingPrefrencePage_Test_Tools_label;
	public static String							MeetingPrefrencePage_Test_tools_text;
	public static String							MeetingPrefrencePage_Test_My_Tools;
	public static String							MeetingPrefrencePage_Troubleshooting_Message;
	public static String							MeetingPrefrencePage_Troubleshooting;
	public static String							MeetingPrefrencePage_Confirm_Available;
	//Pop up when someon invites you to a meeting
	public static String							InvitationRecievedDialog_Header_NWAY_1;
	public static String							InvitationRecievedDialog_Header_NWAY_2;
	public static String							InvitationRecievedDialog_Header_Single;
	public static String							InvitationRecievedDialog_Topic;
	public static String							InvitationRecievedDialog_Telephony_Tools_Info;
	public static String							InvitationRecievedDialog_Msg_Above_Chat_With_Person;
	public static String							InvitationRecievedDialog_Private_Chat_Button;
	public static String							InvitationRecievedDialog_Join;
	public static String							InvitationRecievedDialog_Decline;
	public static String							InvitationRecievedDialog_Window_Header;
	public static String							InvitationRecievedDialog_Window_content;

	public static String							InviteDialog_Start_an_Instant_Meeting;								//For the invite dialog
	public static String							InviteDialog_error_userHasNoMeetingPolicy;
	public static String							InviteDialog_error_people_are_offline;
	//<MSG:Instant Meeting>
	public static String							errorStartPageHeader;												//Start Page That is Shown When Some Error Happens
	public static String							instantMeeting_header;
	public static String							meetingCenter_header;
	public static String							meetingTestUtility_header;
	public static String							instantMeeting;
	public static String							meetingCenter;
	public static String							meetingTestUtility;
	public static String							errorAccessToInstantMeeting;
	public static String							errorAccessToInstantMeetingMultipule;
	public static String							whenInOnlineMeeting;
	public static String							whenScreenSharing;

	public static String							AvailableToolsDialog_Header;
	public static String							AvailableToolsDialog_TableDescription;								//The Table's Description In The Scanner Dialog
	public static String							AvailableToolsDialog_AudioVideo;
	public static String							AvailableToolsDialog_AudioOnly;
	public static String							AvailableTools_username;
	public static String							AvailableTools_quickfind_accessible_text;

	public static String							errorAddingToInvite;

	public static String							errorOfflineUser;
	public static String							errorUnavailable;

	public static String							InviteDialog_error_intstMeetinggcould_not_start_header;

	/**
	 * Its place among the fields carries no meaning, since NLS matches fields to keys by name, not
	 * by order.
	 */
	public static String	meetingIncludesAudioServices;
	
	// Accessibility strings
	public static String ACC_SPEAKER;
	public static String ACC_MICROPHONE;
	public static String ACC_CAMERA;
	public static String ACC_TOOL_AVAIBABLE;
	public static String ACC_TOOL_UNAVAIBABLE;

	public static String meetingIncludesAudioVideoServices;
	
	/**
	 * Runs once, on first use of the class; without it no lookup is done and every field keeps its
	 * default null value.
	 */
	static
	{

		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so instances cannot be created from outside; callers read the static fields
	 * directly.
	 */
	private Messages()
	{
		super();
	}
}
