/*
 * Listens for invitees' responses for one meeting context and relays them through MeetingMgr. An
 * acceptance that reveals a meeting id while the context has no place id stores that id and
 * reports a many-to-many create success. Declines are reported only once a place id exists, after
 * the decliner is removed from the context's invitees. Failures are reported as a connection-open
 * failure only for one-to-one contexts.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.meeting.InviteResponseListener;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

class InviteResponseAdapter implements InviteResponseListener {

	private static final Logger logger = Logger.getLogger(InviteResponseAdapter.class.getPackage().getName());
	private final MeetingContext meetingCtx;
	
	InviteResponseAdapter(MeetingContext  ctx){
		this.meetingCtx = ctx;
	}
	
	public void invitationAccepted(InviteResponseEvent evt) {
		String meetingID = evt.getMeeting().getMeetingId();
        if (logger.isLoggable(Level.FINE)){
            String accepteeID = null;
            // The invitee or its key may be null, in which case the logged id is null.
            if(evt.getInvitee()!=null && evt.getInvitee().getKey()!=null){
                accepteeID = evt.getInvitee().getKey().getId();
            }
            logger.log(Level.FINE, NLS.bind(LogMessages.InviteResponseAdapter_0,accepteeID, meetingID) );
        }
		// Setting the place id makes later acceptances skip this block, so success is sent at most
		// once while the place id stays set.
		if(meetingCtx.getPlaceId()==null && meetingID!=null){
			meetingCtx.setPlaceId(meetingID);
			MeetingMgr.getInstance().sendManyToManyCreateSuccess(meetingCtx,false);
		}
	}

	public void invitationDeclined(InviteResponseEvent evt) {
		String meetingID = evt.getMeeting().getMeetingId();
        if (logger.isLoggable(Level.FINE)){
            logger.fine(LogMessages.InviteResponseAdapter_2 + meetingID);
        }
		if(this.meetingCtx.getPlaceId()!=null){
			String decliner = evt.getInvitee().getKey().getId();
			this.meetingCtx.removeInvitee(decliner);
			MeetingMgr.getInstance().sendManyToManyInviteDeclined(meetingCtx,decliner);
		}
	}

	public void invitationFailed(InviteResponseEvent evt) {
		// String.valueOf turns the reason into text whatever its type; for example, a null reason
		// becomes "null".
		String reason = String.valueOf(evt.getReason());
        if (logger.isLoggable(Level.FINE)){
        	logger.fine(NLS.bind(LogMessages.InviteResponseAdapter_3, reason) );
        }
		// only one-to-one meetings report the failure
		if(MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()){
			MeetingMgr.getInstance().sendImTextConnectionOpenFailed(this.meetingCtx, reason);
		}
	}
}
