package com.ibm.collaboration.realtime.meeting;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Service;

/**
 * The meeting (chat) service an RtcSession hands out (RtcSession.getMeetingService).
 */
public interface MeetingService extends Service {

	public Meeting createMeeting(String meetingName);

	public void registerInvitationHandler(InvitationHandler handler);

	public void unregisterInvitationHandler(InvitationHandler handler);

	/**
	 * @return the session this service belongs to
	 */
	public RtcSession getRtcSession();
}
