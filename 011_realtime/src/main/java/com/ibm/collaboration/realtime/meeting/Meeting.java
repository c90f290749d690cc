package com.ibm.collaboration.realtime.meeting;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;

/**
 * A meeting of the session: a one-to-one or n-way chat, a place, or a transfer, with its
 * participants and tools.
 */
public interface Meeting {

	public RtcSession getSession();

	public String getMeetingName();

	public boolean isJoined();

	public MeetingParticipant[] getParticipants();

	public MeetingParticipant getParticipant(PresentityKey key);

	public Tool[] getTools();

	public Tool getTool(String mediaName);

	public void addTools(Tool[] tools);

	public String getAttribute(String name);

	public void join();

	public void leave();

	public void decline();

	public void inviteParticipants(MeetingParticipant[] invitees, String message);

	/** Invites by presentity key alone. */
	public default void inviteParticipants(PresentityKey[] keys, String message) {
		MeetingParticipant[] invitees = new MeetingParticipant[keys.length];
		for (int i = 0; i < keys.length; i++) {
			invitees[i] = new MeetingParticipant(keys[i]);
		}
		inviteParticipants(invitees, message);
	}

	public void addParticipantsListener(ParticipantsListener listener);

	public void removeParticipantsListener(ParticipantsListener listener);

	public void addToolsListener(ToolsListener listener);

	public void removeToolsListener(ToolsListener listener);

	public void addMyStatusListener(MyMeetingStatusListener listener);

	public void removeMyStatusListener(MyMeetingStatusListener listener);

	public void addAttributesListener(MeetingAttributeListener listener);

	public void removeAttributesListener(MeetingAttributeListener listener);

	public void addInviteResponseListener(InviteResponseListener listener);

	public void removeInviteResponseListener(InviteResponseListener listener);

	/**
	 * The server's id of the meeting (its place), or null for a one-to-one chat.
	 */
	public String getMeetingId();

	/**
	 * Joins the existing meeting of that id with these tools.
	 */
	public void joinMeetingById(String meetingId, Tool[] tools);

	/**
	 * Turns a one-to-one chat into an n-way meeting.
	 */
	public void upgradeToNWay();

	/**
	 * The participants other than me.
	 */
	public MeetingParticipant[] getPartners();
}
