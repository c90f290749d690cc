package com.ibm.collaboration.realtime.meeting;

/**
 * Told when I am invited to a meeting (or a partner opened a chat with me); returns true when it
 * took the invitation, so that no later handler is asked.
 */
public interface InvitationHandler {

	public boolean invitationReceived(InvitationEvent event);
}
