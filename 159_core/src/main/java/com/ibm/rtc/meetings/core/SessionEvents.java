package com.ibm.rtc.meetings.core;

/**
 * Posters and listeners match these events by their string values, so the strings must stay
 * stable; the constant names can change. SESSION_PASSWORD_CHANGE_FAILURE is posted as
 * "passwordChangeUnauthorized", and listeners must match that value.
 */
public interface SessionEvents {

	/**
	 * Notification event posted from the AdminAccess console UE
	 * when a change password command is sent from JS to Java.
	 * No data is provided in this post.
	 */
	public static final String SESSION_PASSWORD_CHANGE_SUCCEEDED = "passwordChangeSucceeded";
	
	/**
	 * Notification event posted from the AdminAccess console UE
	 * when a change password command could not be performed for
	 * some reason, such as requesting a recently-used password
	 * or entering the same value, or for another reason. The data
	 * for this notification is an object with a single "string"
	 * field used to present information to the user.
	 */
	public static final String SESSION_PASSWORD_CHANGE_FORBIDDEN = "passwordChangeForbidden";
	
	/**
	 * Notification event posted from the AdminAccess console UE
	 * when a change password command could not be performed for
	 * some reason, such as an empty or null password, strength 
	 * does not meet policy requirements, or for another reason.
	 * The data for this notification is an object with a single
	 * "string" field used to present information to the user.
	 */
	public static final String SESSION_PASSWORD_CHANGE_FAILURE = "passwordChangeUnauthorized";
	
	/**
	 * Notification event posted from the AdminAccess console UE
	 * when a change password command could not be performed for
	 * some reason, such as an empty or null password, strength 
	 * does not meet policy requirements, or for another reason.
	 * The data for this notification is an object with a single
	 * "string" field used to present information to the user.
	 */
	public static final String SESSION_PASSWORD_STRENGTH_INSUFFICIENT = "passwordStrengthInsufficient";
	
	/**
	 * Notification event posted from controllers in the event
	 * that somewhere in our client framework we have the user
	 * leaving, but we need to let other listeners know that we
	 * are about to leave so things like AdminConsole can do 
	 * cleanup work
	 */
	public static final String SESSION_ABOUT_TO_LEAVE = "aboutToLeaveSession";
	
	/**
	 * Notification sent out if the user clicks the Delete All Content button
	 * Input: property.label and property.count (label refers to object type being
	 * deleted and count refers to the number of objects being deleted) 
	 */
	public static final String SESSION_DELETE_ALL_CONTENT = "cleanRoom";
	
	/**
	 * Notification sent out if the user clicks the Remove Library Items button
	 * Input: property.label and property.count (label refers to object type being
	 * deleted and count refers to the number of objects being deleted) 
	 */
	public static final String SESSION_REMOVE_LIBRARY_CONTENT = "cleanLibrary";
	
	/**
	 * Notification sent out if the user has revoked permission
	 * data fields: permission name, get level, grant level, value
	 */
	public static final String SESSION_PERMISSION_REMOVED = "permissionRemoved";
	
	public static final String SESSION_ROOM_INFO_REFRESHED = "roomInfoRefreshed";
	
	public static final String SESSION_ROOM_LAYOUT_RESTORED = "roomLayoutRestored";
	
	public static final String SESSION_ROOM_LAYOUT_ABOUT_TO_RESTORE = "roomLayoutAboutToRestore";
	
	/**
	 * Used to create a system message in the chat
	 * Input: property.message, property.time
	 */
	public static final String SESSION_CREATE_SYSTEM_MESSAGE = "createSystemMessage";
	
	/**
	 * Same string as SessionAdapter.SESSION_AVAILABLE, so either constant reaches the same
	 * listeners.
	 */
	public static final String SESSION_AVAILABLE = "SessionAvailable";
	
	/**
	 * Sent out when the community credentials are used to log out of a meeting.
	 */
	public static final String COMMUNITY_LOGGED_OUT = "CommunityForMeetingLoggedOut";
	/**
	 * Sent out when the community credentials are used to log in to a meeting.
	 */
	public static final String COMMUNITY_LOGGED_IN = "CommunityForMeetingLoggedIn";
	
	/**
	 * Sent out when the session disconnected.
	 */
	public static final String SESSION_DISCONNECTED = "SessionDisconnected";
	
	/**
	 * Sent out when the session is connected.
	 */
	public static final String SESSION_CONNECTED = "SessionConnected";
	
	/**
	 * Sent out when the number of participants in a session changes.
	 * Data of the event is the number of participants. 
	 */
	public static final String SESSION_PARTICIPANTNUM_CHANGED = "participantNumChanged";
	
	public static final String SESSION_STOP_SHARING = "forceStopSharing";
}
