/*
 * Reacts to the local user's status changes in one meeting context and forwards them to the
 * context or to MeetingMgr. On join it adds tools, the chat listener and pending invites, in that
 * order. For one-to-many contexts it then records the meeting id as the place id and reports
 * create success. Session creation fills in a missing place id. Join failures reach MeetingMgr
 * only for contexts that are neither one-to-one nor rejoined across sessions. Leaving and
 * upgrading to n-way are handed to MeetingMgr, the upgrade only after its time is stamped.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

class MyMeetingStatusAdapter implements MyMeetingStatusListener {

	private static final Logger logger = Logger.getLogger(MyMeetingStatusAdapter.class.getPackage().getName());
	private final MeetingContext meetingCtx;
	MyMeetingStatusAdapter(MeetingContext ctx){
	        this.meetingCtx = ctx;
	    }
	
	
	public void joined(MyMeetingStatusEvent status) {
        String meetingId = status.getMeeting().getMeetingId();
        if(logger.isLoggable(Level.FINE)){
            logger.fine(LogMessages.MyMeetingStatusAdapter_0 + meetingId );
        }
        this.meetingCtx.addTools();
        this.meetingCtx.addChatListener();
        this.meetingCtx.sendInvites();

        if(MeetingContext.TYPE_ONE_TO_MANY == this.meetingCtx.getMeetingType()){
            meetingCtx.setPlaceId(meetingId);
            MeetingMgr.getInstance().sendManyToManyCreateSuccess(meetingCtx,true);
        }
	}

	public void sessionCreated(MyMeetingStatusEvent status) {
        String meetingId = status.getMeeting().getMeetingId();
        // Only a session with a known meeting id and no place id yet sets the place id and the
        // got-message-while-leaving flag. It reports success with false, whereas joined passes
        // true.
        if(meetingCtx.getPlaceId()==null && meetingId!=null){
            meetingCtx.setPlaceId(meetingId);
            meetingCtx.setGotMsgWhileLeaving(true);
            MeetingMgr.getInstance().sendManyToManyCreateSuccess(meetingCtx,false);
        }
	}

	public void joinFailed(MyMeetingStatusEvent status) {
	    if (logger.isLoggable(Level.FINE))  {
	        logger.fine(LogMessages.MyMeetingStatusAdapter_1 + status.getReason());
	    }
		if(MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()){
			return;
		}
		else if (meetingCtx.rejoinedAcrossSession) {
			// The join failure may be due to rejoining the same meeting across sessions.
			// This should not cause any errors to be reported the user so return right away
			return;
		}
		else{
			String reason = String.valueOf(status.getReason());
			MeetingMgr.getInstance().handleManyToManyJoinFailed(meetingCtx, reason);
		}
		
	}

	public void left(MyMeetingStatusEvent status) {
		if (logger.isLoggable(Level.FINE))  {
			logger.fine(LogMessages.MyMeetingStatusAdapter_2 + meetingCtx.getConversationId());
		}
        MeetingMgr.getInstance().handleLeftMeeting(meetingCtx, status);
	}

	public void upgradedToNWay(MyMeetingStatusEvent evt) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.MyMeetingStatusAdapter_4);
        }
		meetingCtx.setUpgradedToNWayTime(System.currentTimeMillis());
		MeetingMgr.getInstance().handleUpgradedToNway(evt.getMeeting(), meetingCtx);
	}
}
