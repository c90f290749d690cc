/*
 * Key names for the fields of a meeting invitation: the invited server, the meeting, the invited
 * person and the space owner, plus the protocol name.
 */
package com.ibm.rtc.meetings.invites;

public class MeetingInviteConstants {
	/**
	 * Changing any value changes the key under which that field is stored and looked up.
	 */
	public static final String PROTOCOL_NAME = "InvitePeople";
	public static final String SERVER_NAME = "InvitedServerName";
	public static final String SERVER_URL = "InvitedServerUrl";
	public static final String SERVER_PORT = "InvitedServerPort";
	public static final String MEETING_ID = "MeetingID";
	public static final String MEETING_DISPLAY_NAME = "MeetingDisplayName";
	public static final String MEETING_BROWSER_URL = "MeetingBrowserUrl";
	public static final String MEETING_CALLDATA = "MeetingCallData";
	public static final String INVITED_PERSON_ID = "InvitedPersonID";
	public static final String PERSON_COMMUNITY_ID = "PersonCommunityID";
	//Owner's userId in the invitations document
	public static final String MEETING_OWNERID = "SpaceOwnerId";
	public static final String MEETING_PERMANAME = "SpacePermaName";
}
