package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/** Receives the answers of the people invited to a meeting. */
public interface InviteResponseListener {
	public void invitationAccepted(InviteResponseEvent e);

	public void invitationDeclined(InviteResponseEvent e);

	public void invitationFailed(InviteResponseEvent e);
}
