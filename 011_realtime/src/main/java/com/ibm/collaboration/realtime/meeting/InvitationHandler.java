package com.ibm.collaboration.realtime.meeting;

/**
 * Told when I am invited to a meeting (or a partner opened a chat with me).
 */
public interface InvitationHandler {

	public void invitedToMeeting(Meeting meeting, MeetingParticipant inviter, String message, int type,
			boolean autoJoin);
}
