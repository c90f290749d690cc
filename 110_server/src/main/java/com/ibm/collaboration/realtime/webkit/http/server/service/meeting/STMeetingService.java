/*
 * Wires one Sametime session into meeting handling and sends incoming invitations to registered
 * handlers. setSametimeSession must run first: it fetches the community, IM and places services,
 * starts an InvitationManager, and creates the meeting and handler lists, which are null until
 * then. Chat IMs arrive through imReceived and either reopen a closed IM meeting with the same
 * partner or become a new meeting offered to handlers. Post-based invitations arrive through
 * invitedToMeeting: auto-join upgrades an existing IM meeting with the inviter, while chat
 * invitations become session-based meetings offered to handlers. Logging out resets every tracked
 * meeting and empties the list.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.http.server.service.AbstractSametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.places.PlacesService;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STMeetingService  extends AbstractSametimeService implements MeetingService, ImServiceListener, STInvitationListener, LoginListener {

    
    /**
     * Logger for this class
     */
    private static final Logger logger = Logger.getLogger(STMeetingService.class.getName());

    private InstantMessagingService imService;

    private PlacesService placesService;

    private InvitationManager invitationManager;
    
    /**
     * Meetings tracked for lookup by partner; the lookups cast each entry to STMeeting, so only
     * STMeeting instances are added, through addMeeting.
     */
    private List<Meeting> meetings;
    
    protected STSession stSession;
    
    /**
     * Handlers are asked in registration order, and the first one that returns true stops the
     * rest, so order matters. Because this is a CopyOnWriteArrayList, registering or removing a
     * handler during notification does not disturb an iteration already running.
     */
    protected List<InvitationHandler> invitationHandlers;
    
    protected PlacesService getPlacesService() {
        return placesService;
    }
    
    protected InstantMessagingService getImService()
    {
        return imService;
    }
    
    protected InvitationManager getInvitationManager()
    {
        return invitationManager;
    }
    
    protected void addMeeting(STMeeting meeting)
    {
        // contains uses equals, so a meeting equal to one already tracked is not added again.
        if (!meetings.contains(meeting)) {
            meetings.add(meeting);
        }
    }
    
    protected void removeMeeting(STMeeting meeting)
    {
        meetings.remove(meeting);
    }

    public Meeting createMeeting(String meetingName) {
        // The new meeting is not added to the meetings list here; lookups only find it after
        // addMeeting is called.
        return new STMeeting(meetingName, sametimeSession);
    }
    
    public void registerInvitationHandler(InvitationHandler handler) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STMeetingService.class.getName(), "registerInvitationHandler(handler)", handler);
        }

        // avoid register the same handler twice
        if (!invitationHandlers.contains(handler)) {
            invitationHandlers.add(handler);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STMeetingService.class.getName(), "registerInvitationHandler(handler)", handler);
        }
    }
    
    public void unregisterInvitationHandler(InvitationHandler handler) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STMeetingService.class.getName(), "unregisterInvitationHandler(handler)", handler);
        }

        invitationHandlers.remove(handler);
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STMeetingService.class.getName(), "unregisterInvitationHandler(handler)", handler);
        }
    }
    
    // ImServiceListener
    public void imReceived(ImEvent evt) {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STMeetingService.class.getName(), "imReceived(evt)", evt.getId());
        }
        
        // Type 1 is the IM type registered in setSametimeSession, so this filter passes only that
        // type.
        Im im = evt.getIm();

        // only chat IMs are handled here
        if (im.getType() != 1) {
            return;
        }

        
        Person partner = PersonUtil.getPerson(sametimeSession.getPersonCache(), im.getPartnerDetails(), "st1750482576");

        // A closed IM with the same partner is reused: the new Im is attached and the partner
        // rejoins, but handlers are not asked again. Only a partner with no closed IM meeting gets
        // a fresh meeting.
        STMeeting meeting = getClosedImMeeting(partner);
        if (meeting != null) {
            meeting.setIm(im);
            meeting.setPartner(partner);
            meeting.addParticipant(partner);
            meeting.notifyParticipantsJoined(new Person[] {partner});
        } else {
        
            // now we have a new incoming chat
            meeting = (STMeeting) createMeeting(im.getPartner().getName());
      
            ChatTool chatTool = new STChatTool(meeting, sametimeSession);
            meeting.setChatTool(chatTool);
      
            // add the partner to the meeting
            meeting.setPartner(partner);
            meeting.addParticipant(partner);
            meeting.setIm(im);
            
            // A direct chat is reported with an empty message, one invitee and is1On1 true.
            notifyInvitationHandlers(meeting, partner, "", 1, true);
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STMeetingService.class.getName(), "imReceived(evt)", evt.getId());
        }

      }
    
    protected void notifyInvitationHandlers(Meeting meeting, Person sender, String invitationMessage, int numInvitees, boolean is1On1) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STMeetingService.class.getName(), "notifyInvitationHandlers(meeting, sender, invitationMessage, numInvitees, is1On1)", new Object[] {meeting, sender, invitationMessage, numInvitees, is1On1});
        }
            
        InvitationEvent evt = new InvitationEvent(this, meeting, sender,invitationMessage, numInvitees, is1On1);
        
        // Example: handlers [A, B]; A returns false, so B is asked; B returns true and the method
        // returns at once. If no handler returns true, the loop ends and the exit is logged.
        for (Iterator<InvitationHandler> iter = invitationHandlers.iterator(); iter.hasNext();) {
            InvitationHandler handler = iter.next();
            boolean result = handler.invitationReceived(evt);
            if (result) {
                // This early return also skips the exiting log below.
                return;  //"true" means to stop propagating to other handlers
            }
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STMeetingService.class.getName(), "notifyInvitationHandlers(meeting, sender, invitationMessage, numInvitees, is1On1)", new Object[] {meeting, sender, invitationMessage, numInvitees, is1On1});
        }
    }
    
    /**
     * Invitation listener for user multiplexed and offline invitations
     * 
     * @see com.ibm.collaboration.realtime.webkit.http.server.service.meeting.STInvitationListener#invitedToMeeting(com.ibm.collaboration.realtime.webkit.http.server.service.meeting.Invitation, boolean)
     */
    public void invitedToMeeting(Invitation invitation, boolean autoJoin) {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STMeetingService.class.getName(), "invitedToMeeting(invitation, autoJoin)", new Object[] {invitation, autoJoin});
        }
        
        MeetingInfo info = invitation.getMeetingInfo();
        
        Person inviter = PersonUtil.getPerson(sametimeSession.getPersonCache(), invitation.getInviter(), "st1750482576");
        
        if (autoJoin) {
            // Auto-join only upgrades a non-session meeting with the inviter; if none is tracked,
            // the invitation is dropped without reaching any handler.
            STMeeting meetingToUpgrade = getImMeeting(inviter);
            if (meetingToUpgrade != null) {
                meetingToUpgrade.handleUpgradeByPartner(info);
            }
            return;
        } else {
            // now we have a invitation to a new session based (conference/chat) meeting


            STMeeting meeting = (STMeeting) createMeeting(invitation.getMeetingInfo().getDisplayName());
            meeting.invitation = invitation;
            
            // create a chat tool if it is a chat meeting
            if (info.getType().equals(MeetingTypes.ST_CHAT_MEETING)) {
          
                // create and register a chat tool. This is registered to the session not the im
                ChatTool chatTool = new STChatTool(meeting, sametimeSession);
                meeting.setChatTool(chatTool);
                // Marking the meeting session-based keeps it out of getClosedImMeeting and
                // getImMeeting, which both skip session-based meetings.
                meeting.setSessionBased(true);
                meeting.setMeetingInfo(info);
                
                notifyInvitationHandlers(meeting, inviter, invitation.getInviteMessage(), invitation.getNumberOfInvitees(), false);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STMeetingService.class.getName(), "invitedToMeeting(invitation, autoJoin)", new Object[] {invitation, autoJoin});
        }
    }

    // LoginListener
    public void loggedIn(LoginEvent evt) {
        
    }

    public void loggedOut(LoginEvent evt) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STMeetingService.class.getName(), "loggedOut(evt)", evt.getId());
        }
        
        // Every meeting is reset before the list is cleared, so no meeting is dropped while still
        // in its old state.
        for (int i = 0; i < meetings.size(); i++) {
            STMeeting meeting = (STMeeting) meetings.get(i);
            meeting.resetState();
        }
        
        meetings.clear();
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STMeetingService.class.getName(), "loggedOut(evt)", evt.getId());
        }
    }
    
    protected STMeeting getClosedImMeeting(Person person) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STMeetingService.class.getName(), "getClosedImMeeting(person)", person);
        }
      
        for (int i = 0; i < meetings.size(); i++) {
            STMeeting meeting = (STMeeting) meetings.get(i);
            
            // see if there is one already created for this partner
            if (!meeting.isSessionBased && meeting.partner.equals(person) && meeting.isClosedIM()) {
                return meeting;
            }
        }
      
        return null;
    }
    
    private STMeeting getImMeeting(Person partner)
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STMeetingService.class.getName(), "getImMeeting(partner)", partner);
        }
        
        for (Iterator<Meeting> iter = meetings.iterator(); iter.hasNext();) {
            STMeeting meeting = (STMeeting) iter.next();
            // Unlike getClosedImMeeting, this ignores whether the IM is closed, so it returns the
            // first IM meeting with the partner in list order.
            if (!meeting.isSessionBased && meeting.partner.equals(partner)) {
                return meeting;
            }
        }
        return null;
    }
    
    @Override
    public void setSametimeSession(SametimeSession session) {
        // The superclass call comes first because the lines below read sametimeSession to get the
        // STSession.
        super.setSametimeSession(session);
        
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STMeetingService.class.getName(), "setSametimeSession(session)");
        }
        
        this.stSession=SessionUtil.getSTSession(sametimeSession);
        
        CommunityService cs = (CommunityService) stSession.getCompApi("com.lotus.sametime.community.STBase");
        // With this listener, the community service calls loggedOut, which resets and clears the
        // meetings.
        cs.addLoginListener(this);

        imService = (InstantMessagingService) stSession.getCompApi("com.lotus.sametime.im.ImComp");
        // Registering type 1 matches the type filter in imReceived.
        imService.registerImType(1);
        imService.addImServiceListener(this);
        
        placesService = (PlacesService) stSession.getCompApi("com.lotus.sametime.places.PlacesComp");
        
        // InvitationManager registers with the session's post service and login; setListener
        // routes each invitation it parses to invitedToMeeting here.
        invitationManager = new InvitationManager(stSession);
        invitationManager.setListener(this);
        
        // Both lists are created only here, so every method that reads them relies on this call
        // having run.
        meetings = new CopyOnWriteArrayList<Meeting>();
        invitationHandlers = new CopyOnWriteArrayList<InvitationHandler>();

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STMeetingService.class.getName(), "setSametimeSession(session)");
        }
      
    }
    
}
