/*
 * Contract for one chat meeting as seen by the local user: it holds an id and a replaceable chat
 * tool, lets the user join, leave or decline, invite others and widen a one-to-one meeting to
 * n-way, and reports participant changes, the user's own state and invitees' answers to registered
 * listeners.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** A chat meeting of the web session: one-to-one or n-way. */
public interface Meeting {
	public String getMeetingId();

	public void setMeetingId(String meetingId);

	public String getMeetingName();

	public ChatTool getChatTool();

	public void setChatTool(ChatTool chatTool);

	public Person[] getPartners();

	public boolean isJoined();

	public void join();

	public void leave();

	public void decline();

	public void inviteParticipants(Person[] invitees, String message);

	public void upgradeToNWay();

	public void addParticipantsListener(ParticipantsListener listener);

	public void removeParticipantsListener(ParticipantsListener listener);

	public void addMyStatusListener(MyMeetingStatusListener listener);

	public void removeMyStatusListener(MyMeetingStatusListener listener);

	public void addInviteResponseListener(InviteResponseListener listener);

	public void removeInviteResponseListener(InviteResponseListener listener);
}
