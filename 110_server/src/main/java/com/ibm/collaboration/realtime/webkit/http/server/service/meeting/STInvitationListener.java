package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/** Receives the meeting invitations an InvitationManager gets. */
public interface STInvitationListener {

	public void invitedToMeeting(Invitation invitation, boolean autoJoin);
}
