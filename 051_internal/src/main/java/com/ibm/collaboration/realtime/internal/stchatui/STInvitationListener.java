package com.ibm.collaboration.realtime.internal.stchatui;

/** Receives the meeting invitations an InvitationManager gets. */
public interface STInvitationListener {

	public void invitedToMeeting(Invitation invitation, boolean autoJoin);
}
