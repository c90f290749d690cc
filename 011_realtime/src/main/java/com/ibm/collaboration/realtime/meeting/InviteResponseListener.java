package com.ibm.collaboration.realtime.meeting;

/**
 * Hears how the people I invited to a meeting answered.
 */
public interface InviteResponseListener {

	public void invitationAccepted(InviteResponseEvent event);

	public void invitationDeclined(InviteResponseEvent event);

	public void invitationFailed(InviteResponseEvent event);
}
