package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.http.server.service.SametimeService;

/** Creates meetings and hands incoming invitations to the registered handlers. */
public interface MeetingService extends SametimeService {
	public Meeting createMeeting(String meetingName);

	public void registerInvitationHandler(InvitationHandler handler);

	public void unregisterInvitationHandler(InvitationHandler handler);
}
