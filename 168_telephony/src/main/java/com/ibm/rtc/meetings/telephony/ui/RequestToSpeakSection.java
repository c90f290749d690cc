/*
 * A participant-list section that lists call participants in a lecture-style meeting who have
 * asked to speak while mute-locked. isInSection selects connected call participants with a pending
 * unmute request and the mute lock on, and logs each decision at FINEST. Visibility starts off and
 * is set by evaluateLargeMeetings, first in setSession and again on each roomInfoRefreshed
 * notification. It needs a large-meeting session, a moderator user, calling enabled and a
 * connected call.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.ui.list.model.AbstractSectionData;
import com.ibm.rtc.meetings.ui.list.model.SectionData;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class RequestToSpeakSection extends AbstractSectionData
{
    
    private static Logger logger = Logger.getLogger(RequestToSpeakSection.class.getName());

    public RequestToSpeakSection()
    {
        setShouldDisplayHeader(false);
        setShouldDisplayItems(false);
    }
    
    @Override
    public String getDisplayName()
    {
        // Binds the item count into the label, so two pending requests show 2.
        return NLS.bind(Messages.avshelf_label_requests_to_speak, Integer.valueOf(getItemCount()));
    }

    @Override
    public boolean isInSection(Object container)
    {
    	boolean result = false;
    	AVController controller = AVController.getController(getSession());
    	// The controller and the call participant are null-checked before use, so a participant
    	// with no call never qualifies.
    	if (controller != null && controller.isLectureStyleMeeting() && controller.getCallParticipant((Participant)container) != null
    	        && controller.getCallParticipant(((Participant)container)).isConnected())
	    {
    	    // Because the mute lock is required, a participant who can already unmute is not
    	    // listed, even with a pending request.
    	    if (controller.getCallParticipant((Participant)container).isUnmuteRequested() && controller.getCallParticipant((Participant)container).isMuteLocked())
    	    {
	            result = true;
	        }
	    }
    	// The guard skips building the log text unless FINEST is enabled; the instanceof check
    	// inside it only shapes the message.
    	if(logger.isLoggable(Level.FINEST)){
    		if(container instanceof Participant)	{
    			Participant p = (Participant)container;
    			String participantName = p.getName();
    			logger.finest("For Participant (" + participantName + "), isInSection=" + result);
    		}else{
    			logger.finest("Container was not a Participant");
    		}
    	}
    	return result;
    }

    @Override
    public int getDisplayOrder()
    {
        // Order 10 sorts this section before the permitted-to-speak section at 11.
        return 10;
    }
    
    @Override
    public int getSectionId()
    {
        return 0;
    }
    
    @Override
    public int compareTo(SectionData section)
    {
        // The result is negative when this section comes first by display order; against the
        // permitted section, 10 - 11 gives -1.
        return getDisplayOrder() - section.getDisplayOrder();
    }
    
    @Override
    public void setSession(Session session)
    {
        super.setSession(session);
        // The listener keeps visibility in step with later room refreshes, and the immediate call
        // covers the state at the moment the session is set.
        getSession().getNotificationCenter().addNotificationListener("roomInfoRefreshed", new NotificationListener()
        {
            public void notification(Notification notification)
            {
                evaluateLargeMeetings();
            }
        });
        evaluateLargeMeetings(); // Evaluate at create
    }
    
    private void evaluateLargeMeetings()
    {        
        // Display 'Requests to Speak' if :
        // --- room requires optimization for large meetings
        // --- current user is moderator
        // --- calling is enabled
        // --- call is connected
        final AVController controller = AVController.getController(getSession());
        // Unlike the permitted-to-speak section, this one also requires the current user to be a
        // moderator.
        if( getSession().getOptimizeForLargeMeeting() && 
                controller != null && 
                controller.isModerator() &&
                controller.isCallingEnabled() &&
                controller.isCallConnected() )
        {
            setShouldDisplayHeader(true);
            setShouldDisplayItems(true);
        }
        else
        {
            setShouldDisplayHeader(false);
            setShouldDisplayItems(false);
        }
    }


}
