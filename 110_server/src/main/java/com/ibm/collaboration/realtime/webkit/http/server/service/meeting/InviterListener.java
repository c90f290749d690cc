package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.lotus.sametime.core.types.STUser;

/** Receives the answers of the users an Inviter invited. */
public interface InviterListener {

	public void invitationAccepted(Inviter source, STUser invitee, int reason);

	public void invitationDeclined(Inviter source, STUser invitee, int reason);

	public void invitationFailed(Inviter source, STUser invitee, int reason);
}
