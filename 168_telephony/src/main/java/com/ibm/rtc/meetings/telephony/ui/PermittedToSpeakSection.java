/*
 * A participant-list section that counts call participants who may currently speak in a
 * lecture-style meeting. isInSection selects connected participants who are not room managers or
 * presenters and who are neither mute-locked nor muted. The section is hidden when constructed.
 * evaluateLargeMeetings shows it only for a large-meeting session with calling enabled and a
 * connected call, and a roomInfoRefreshed notification runs that check again.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.ui.list.model.AbstractSectionData;
import com.ibm.rtc.meetings.ui.list.model.SectionData;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.List;

import org.eclipse.osgi.util.NLS;

public class PermittedToSpeakSection extends AbstractSectionData
{
        
	public PermittedToSpeakSection()
	{
	        setShouldDisplayHeader(false);
	        setShouldDisplayItems(false);
    }
	
	@Override
	public String getDisplayName()
	{
	    // The label is bound with the current item count, so three members fill the message
	    // placeholder with 3.
	    return NLS.bind(Messages.avshelf_label_permitted_to_speak, Integer.valueOf(getItemCount()));
	}

	@Override
	public boolean isInSection(Object container)
	{
	    // Connected, unmuted call participants of a lecture style meeting.
	    boolean result = false;
	    // A null controller means the session has no AV controller, so no participant belongs to
	    // the section.
	    AVController controller = AVController.getController(getSession());
	    // Exclude room managers
	    if (controller != null && controller.isLectureStyleMeeting() && controller.getCallParticipant((Participant)container) != null
	            && controller.getCallParticipant((Participant)container).isConnected() && !isRoomManager(((Participant)container))
	            // Exclude presenters
	            && !(controller.isPresenter(controller.getCallParticipant((Participant)container).getId())))
	    {
	        // Both flags must be clear, so a mute-locked participant still stays out even with
	        // audio on.
	        if (!controller.getCallParticipant((Participant)container).isMuteLocked() && !controller.getCallParticipant((Participant)container).isAudioMuted())
	        {
	            result = true;
	        }
	    }
	    return result;
	}
	
	private boolean isRoomManager(Participant container)
	{
		List managers = getSession().getManagers();
		if(managers == null || managers.isEmpty())
			return false;
		
        // Matches by participant name, so the managers list must hold names rather than
        // Participant objects.
        return managers.contains(container.getName()) ;
      }

	@Override
	public int getDisplayOrder()
	{
		// Order 11 places this section right after the requests-to-speak section, which uses 10.
		return 11;
	}
	
	@Override
	public int getSectionId()
	{
	    return 0;
	}
	
	@Override
    public int compareTo(SectionData section)
    {
        // The subtraction is negative when this section displays earlier; against the requests
        // section, 11 - 10 gives 1.
        return getDisplayOrder() - section.getDisplayOrder();
    }
    
	@Override
    public void setSession(Session session)
    {
        super.setSession(session);
        // Each call registers a new listener, so visibility is recomputed on every room refresh of
        // the session set here.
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
        AVController controller = AVController.getController(getSession());        
        if( getSession().getOptimizeForLargeMeeting() && 
            (controller != null) && 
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
