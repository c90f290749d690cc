/*
 * Turns participant join and leave notices for one meeting into adapter actions, working on the
 * MeetingContext it is given and reading and changing that context's place id, invitees, waiting,
 * abandoned and timeout state. Both listener methods log at FINE and then pass the event to
 * handleParticipantsAction. That method takes one path for TYPE_ONE_TO_MANY meetings, where each
 * participant is reported as entering or leaving, and another path for every other meeting type,
 * where it handles the single partner. Results go out through the MeetingMgr singleton or as
 * MessageEvents posted to the MessageProcessor.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

class ParticipantsAdapter implements ParticipantsListener
{
    private final static Logger logger = Logger.getLogger(ParticipantsAdapter.class.getPackage().getName());
    /**
     * Context shared with the rest of the meeting code; this class both reads and changes it.
     */
    private final MeetingContext meetingCtx;

    ParticipantsAdapter(MeetingContext meetingCtx)
    {
        this.meetingCtx = meetingCtx;
    }

    public void participantsJoined(ParticipantsEvent event)
    {
    	if (logger.isLoggable(Level.FINE))
    	{
    		debugParticipants(event, true);
            meetingCtx.debugMeeting("participantsJoined");
    	}
    	handleParticipantsAction(event, true);
    }
    
    public void participantsLeft(ParticipantsEvent event)
    {
    	if (logger.isLoggable(Level.FINE))
    	{
    		meetingCtx.debugMeeting("participantsLeft");
    		debugParticipants(event, false);
    	}
    	handleParticipantsAction(event, false);
    }

	/**
	 * Returns true when another meeting entry has the same key id as the participant but a
	 * different login (contact id). A participant with a null key always yields false. Example:
	 * leaving entry key "a", login "L1", and the meeting also lists key "a", login "L2", so the
	 * result is true. The leaving entry's own copy has equal logins and does not count.
	 */
	private boolean hasOtherLoginsInMeeting(MeetingParticipant participant, Meeting meeting) {
		if( participant.getKey() != null ) {
			MeetingParticipant[] participants = meeting.getParticipants();
			for( int i = 0; i < participants.length; i++ ) {
				// The inequality is tested from both sides so that a null login on either side
				// still counts as different. When both logins are null, the entries do not count
				// as separate logins.
				if( participants[i].getKey() != null &&
					participants[i].getKey().getId().equals(participant.getKey().getId()) &&
					( ( participants[i].getContactId() != null && !participants[i].getContactId().equals(participant.getContactId()) ) ||
					  ( participant.getContactId() != null && !participant.getContactId().equals(participants[i].getContactId())) ) ) {
					return true;
				}
			}
		}

		return false;
	}
	
	private void handleParticipantsAction(ParticipantsEvent event, boolean joined)
	{
		// 2 = many to many meeting
		if (MeetingContext.TYPE_ONE_TO_MANY == meetingCtx.getMeetingType())
		{
			String thisMeetingId = event.getMeeting().getMeetingId();
			
			// Set the place id from the meeting if it has not been set yet.
			if ((null == meetingCtx.getPlaceId()) && (null != thisMeetingId)) {
				// The place id is set only once, so the create-success message goes out only on
				// the first event that supplies a meeting id.
				meetingCtx.setPlaceId(thisMeetingId);
				MeetingMgr.getInstance().sendManyToManyCreateSuccess(meetingCtx, false);
			}

			MeetingParticipant[] participants = event.getParticipants();
			for ( MeetingParticipant participant : participants) {
				String communityId = meetingCtx.getCommunityId();
				// Built per participant so that external participants can be flagged as telephone
				// numbers before the enter or exit notice reads isExternal.
				PersonInternal incomingPerson = PeopleUtil.initIncomingPerson(participant, communityId);
				// an external many to many participant is treated as a telephone number
				if(incomingPerson.isExternal()) {
				  incomingPerson.setIsTelephoneNumber(true);
				}
			    String partnerLoginId = participant.getContactId();
			    String conversationId = meetingCtx.getConversationId();
			    if ( joined ) {
			    	// On join, the partner status update is sent before the enter notice.
			    	sendPartnerStatusUpdate(incomingPerson.getContactId(), partnerLoginId, conversationId, communityId);
			      
			        MeetingMgr.getInstance().sendManyToManyUserEnterExit(meetingCtx, incomingPerson.getContactId(), incomingPerson.isExternal(), partnerLoginId, joined);
			    } else {
			    	// On leave, the invitee is kept and no exit notice is sent while the same
			    	// person is still present under another login. Without this check, closing one
			    	// of two logins would remove the person.
			    	if (!hasOtherLoginsInMeeting(participant, meetingCtx.getMeeting())) {
			    		meetingCtx.removeInvitee(incomingPerson.getContactId());
				    	MeetingMgr.getInstance().sendManyToManyUserEnterExit(meetingCtx, incomingPerson.getContactId(), incomingPerson.isExternal(), partnerLoginId, joined);
			    	}
			    }
		    }

			// Stops the one-to-many case from falling through into the one-to-one handling below.
			return;
		}
		
        if (joined)
        {
        	String partnerId = null;
        	String partnerLoginId = null;
        	meetingCtx.setIsWaitingForInvitationResponse(false);
        	// Partner setup runs only when exactly one participant joined. Otherwise partnerId and
        	// partnerLoginId stay null, but the buffered-message job below is still scheduled with
        	// those nulls.
        	if (event.getParticipants().length == 1)
        	{
        		if (meetingCtx.isTimedOut())
        		{
                	if (logger.isLoggable(Level.FINE))
                	{
                		logger.fine(NLS.bind(LogMessages.gotParticipantsJoinedForTimedOutMtg, meetingCtx.getConversationId()));
                	}
        			// An arrival after a timeout clears the timed-out state so that the chat can
        			// continue.
        			meetingCtx.resetTimeout();
        		}
				String communityId = meetingCtx.getCommunityId();
				MeetingParticipant participant = event.getParticipants()[0];
				partnerId = participant.getKey().getId();
				partnerLoginId = participant.getContactId();
				PersonInternal incomingPerson = PeopleUtil.initIncomingPerson(participant, communityId);
				// send back a rich text acknowledgement to the incoming person
				meetingCtx.getChatAdapter().sendRichTextAcknowledgement(incomingPerson);
				
				String conversationId = meetingCtx.getConversationId();
				// The open-success notice is sent before the partner status update.
				MeetingMgr.getInstance().sendImTextConnectionOpenSuccess(meetingCtx, partnerId);

        		sendPartnerStatusUpdate(partnerId, partnerLoginId, conversationId, communityId);
        	}
            // Send buffered message.
            // Use a worker thread, because we don't want the thread calling participantsJoined to send the message.
            final String finalPartnerId = partnerId;
            final String finalPartnerLoginId = partnerLoginId;
    		Job jobObj = new Job("sendBufferedMessage")  
    		{  
    			protected IStatus run(IProgressMonitor monitor)
    			{	
    				MessageEvent me = null;
    				me = new MessageEvent(new MessageEventCode("/transport/1-1/text/sendbuffered"));
    				me.setProperty("partnerID", finalPartnerId);
    				me.setProperty("partnerLoginID", finalPartnerLoginId);
    				me.setProperty("meetingCtx", meetingCtx);
    	            // Asks the message processor to handle this event on its sequential work-item
    	            // thread.
    	            me.setProperty("useSequentialWorkItemThread", Boolean.TRUE);
    				MessageProcessor.getInstance().postMessageEvent(me);
    				return Status.OK_STATUS;
    			}
    		};  
    		// A system job is not shown in progress UI.
    		jobObj.setSystem(true);
    		// The job runs after a 500 ms delay, not on the thread that delivered
    		// participantsJoined.
    		jobObj.schedule(500);
        }
        else
        {
            // Used here only for the log lines.
            String partner = meetingCtx.getOneToOnePartnerId();
            //if this meeting is visible, do the following:
            if (meetingCtx.isVisible())
            {
            	if (logger.isLoggable(Level.FINE))
            	{
            		logger.fine(partner + LogMessages.ParticipantsAdapter_1 + meetingCtx.getConversationId() + "::" + meetingCtx.getMeeting());
            	}
            	//this meeting is abandoned. also remove invitee
            	meetingCtx.setIsMeetingAbandoned(true);
            	meetingCtx.setIsWaitingForInvitationResponse(false);
            	  
				MeetingParticipant[] participants = event.getParticipants();
				for (int i = 0; i < participants.length; i++)
				{
					// Invitees are removed by key id, for every participant in the event.
					meetingCtx.removeInvitee(participants[i].getKey().getId());
				}
            	// A connection-closed notice is sent only when exactly one participant left.
            	if (event.getParticipants().length == 1)
            	{
            		 MeetingParticipant participant = event.getParticipants()[0];
            		 String partnerId = participant.getKey().getId();
            		 String partnerLoginId = participant.getContactId();
                     
                     MeetingMgr.getInstance().sendImTextConnectionClosed(meetingCtx, partnerId, partnerLoginId);
            	}
            } else {
            	if (logger.isLoggable(Level.FINE))
            	{
            		logger.fine(partner + LogMessages.ParticipantsAdapter_0 + meetingCtx.getConversationId());
            	}
        		MeetingParticipant[] participants = event.getParticipants();
            	MeetingMgr.getInstance().leaveAndRemoveMeeting(meetingCtx, false, participants);
            }
        }
	}

	/**
	 * Looks up the partner in the community, builds a PartnerStatusUpdate event for that login and
	 * conversation, and posts it. The person is cast to PersonInternal to read the capabilities
	 * for this specific login.
	 */
	private void sendPartnerStatusUpdate(String partnerId, String partnerLoginId, String conversationId, String communityId)
	{
	    PeopleService peopleSvc = (PeopleService)PeopleUtil.getPeopleService();
		Person person = peopleSvc.getPerson(partnerId, communityId);
		MessageEventContext mec = PeopleUtil.getMessageEventContext(MessageEventConstants.PartnerStatusUpdate, person,
				ParticipantsAdapter.class.getSimpleName());
		mec.setPartnerLoginId(partnerLoginId);
		mec.setConversationID(conversationId);
		MessageEvent me = MessageEventUtil.getMessageEvent(mec);
		PersonInternal pi = (PersonInternal) person;
		CapabilitiesList capList = pi.getCapabilitiesList(partnerLoginId);
		if (capList != null && capList.getCapabilities() != null)
		{
			// Capability keys are joined in the map's iteration order. For example, keys a, b and
			// c give "a,b,c", and an empty map gives an empty string.
			Iterator	it = capList.getCapabilities().keySet().iterator();
			StringBuffer capBuf = new StringBuffer();
			// Add a comma after every capability except the last
			while (it.hasNext())
			{
				capBuf.append(it.next());
				if (it.hasNext())
				{
					capBuf.append(",");
				}
			}
			
			// The capabilities property is left off when the list or its map is null.
			me.setProperty("capabilities", capBuf.toString());
		}
		MessageProcessor.getInstance().postMessageEvent(me);
	}

	/**
	 * Logs one FINE line per participant, in the form contactId::communityId (login), with the
	 * action word and the conversation.
	 */
	private void debugParticipants(ParticipantsEvent event, boolean joined)
	{
		String action = joined ? "joined" : "left";
		for (MeetingParticipant participant : event.getParticipants())
		{
			String contactId = participant.getKey().getId();
			String loginId = participant.getContactId();
			String communityId = meetingCtx.getCommunityId();
			String participantDesc = contactId + "::" + communityId + " (" + loginId + ")";
        	if (logger.isLoggable(Level.FINE))
        	{
        		logger.log(Level.FINE,
        				NLS.bind(LogMessages.ParticipantsAdapter_8, new Object[] { participantDesc, action, meetingCtx.getConversationId()
        						+ "::" + meetingCtx.getMeeting() }));
        	}
		}
	}
}
