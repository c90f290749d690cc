/*
 * Base of a protocol's meeting service. The subclass creates meetings and, when an invitation
 * arrives, calls notifyInvitationHandlers, which offers it to the registered handlers in turn.
 */
package com.ibm.collaboration.realtime.internal.meeting;

import java.util.Vector;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;

/**
 * Keeps the invitation handlers of the meeting service; the protocol driver makes the meetings.
 */
public abstract class MeetingServiceImpl implements MeetingService {

	protected RtcSession _rtcSession;
	protected Vector _invitationHandlers = new Vector();

	protected MeetingServiceImpl(RtcSession rtcSession) {
		_rtcSession = rtcSession;
	}

	public abstract Meeting createMeeting(String meetingName);

	public RtcSession getRtcSession() {
		return _rtcSession;
	}

	public synchronized void registerInvitationHandler(InvitationHandler handler) {
		// A handler already registered by equals is not added again, so each handler is asked once
		// per invitation.
		if (!_invitationHandlers.contains(handler)) {
			_invitationHandlers.add(handler);
		}
	}

	public synchronized void unregisterInvitationHandler(InvitationHandler handler) {
		_invitationHandlers.remove(handler);
	}

	/**
	 * Asks the invitation handlers in turn, until one takes the invitation to the meeting.
	 */
	protected void notifyInvitationHandlers(Meeting meeting, MeetingParticipant inviter, String message,
			int numberOfInvitees, boolean oneOnOne) {
		InvitationEvent event = new InvitationEvent(meeting, inviter, message, numberOfInvitees, oneOnOne);
		// Handlers are asked in registration order over a snapshot. The first to return true ends
		// the search; if none does, nothing more happens with the invitation here.
		Object[] h = _invitationHandlers.toArray();
		for (int i = 0; i < h.length; i++) {
			if (((InvitationHandler) h[i]).invitationReceived(event)) {
				return;
			}
		}
	}
}
