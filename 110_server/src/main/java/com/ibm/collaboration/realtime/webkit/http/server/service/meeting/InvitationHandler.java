package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/** Handles an invitation to a meeting; true stops passing it to other handlers. */
public interface InvitationHandler {
	public boolean invitationReceived(InvitationEvent event);
}
