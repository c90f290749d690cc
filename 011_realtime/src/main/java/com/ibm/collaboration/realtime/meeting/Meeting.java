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

	public void addParticipantsListener(ParticipantsListener listener);

	public void removeParticipantsListener(ParticipantsListener listener);

	public void addToolsListener(ToolsListener listener);

	public void removeToolsListener(ToolsListener listener);

	public void addMyMeetingStatusListener(MyMeetingStatusListener listener);

	public void removeMyMeetingStatusListener(MyMeetingStatusListener listener);

	public void addMeetingAttributeListener(MeetingAttributeListener listener);

	public void removeMeetingAttributeListener(MeetingAttributeListener listener);
}
