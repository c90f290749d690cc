/*
 * Names the events sent through the participant list controller's notification center; the string
 * values are the event keys, so senders and listeners must use the same constant.
 */
package com.ibm.rtc.meetings.participants;

/**
 * Participant notification center events
 * 
 *
 */
public class ParticipantEvents {
	public static final String PARTICIPANTS_ADDED = "ParticipantAdded";
	public static final String PARTICIPANTS_REMOVED = "ParticipantRemoved";
	/**
	 * Participant sends this one event both when raising and when lowering a hand, with true or
	 * false as the event data.
	 */
	public static final String PARTICIPANT_RAISE_HAND = "Raise Hand";
	public static final String PARTICIPANT_LOWER_HAND = "Lower Hand";
	public static final String PARTICIPANT_STARTED_RECORDING = "RecordingStarted";
    public static final String PARTICIPANT_PAUSED_RECORDING = "RecordingPaused";
    public static final String PARTICIPANTS_REFRESHED = "ParticipantRefreshed";
	public static final String LIVE_NAME_STATUS_CHANGE = "LiveNameStatusChange";
	public static final String INVITE_PEOPLE = "InvitePeople";
	public static final String INVITEES_ADDED = "InviteeAdded";
	public static final String INVITEES_REMOVED = "InviteeRemoved";
	public static final String PARTICIPANT_EJECT_USERS = "ParticipantsEjectUsers";
	public static final String REFRESH_VIEW = "RefreshView";
	public static final String VIEW_STATE_CHANGED = "ViewStateChanged";
	public static final String PARTICIPANT_STATE_ALL = "AllParticipants";
	public static final String PARTICIPANT_STATE_HAND_RAISED = "HandRaisedParticipants";
}
