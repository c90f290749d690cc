/*
 * Screens incoming meeting invitations for one community and turns accepted ones into
 * conversations. invitationReceived declines when the local user is "busy" and the sender is not
 * on the "busy" privacy list. It ignores meetings that are already joined, that carry any MRC
 * audio, video, whiteboard or screen-share tool, or that lack a chat tool. Otherwise it builds a
 * MeetingContext through MeetingMgr, then either joins a one-on-one meeting and posts
 * ImTextConnectionOpen, or posts ManyToManyInvite for other meetings. It returns true only when
 * chat is the meeting's sole tool; isRegistered is just a flag that callers set and read.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.CollaborationTool;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.privacy.PrivacyServiceUtil;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

class CommunityInvitationMgr implements InvitationHandler{
    private static final Logger logger = Logger.getLogger(CommunityInvitationMgr.class.getPackage().getName());
    /**
     * Community whose id scopes the people lookups, privacy checks and event contexts below; it is
     * fixed at construction.
     */
    private final CommunityInternal community;
    
    /**
     * Only the accessors at the end of the class read or write this flag.
     */
    private boolean isRegistered = false;
    
    CommunityInvitationMgr(CommunityInternal comm){
        this.community = comm;
    }
    
    CommunityInternal getCommunity(){
        return this.community;
    }
    
    /**
     * Returns false when the invitation is declined, already joined, carries an MRC tool or has no
     * chat. A chat meeting with more than one tool also returns false, yet it still gets a
     * context, and a one-on-one one is joined.
     */
    public boolean invitationReceived(InvitationEvent iEvent) {
        boolean retVal = false;
        MeetingParticipant mp = iEvent.getSender();
        // The sender key id becomes the initiator and is compared with the local user id below, so
        // invitations sent by oneself create no context.
        String siteName = mp.getKey().getId();
        PersonInternal fromPerson = PeopleUtil.initIncomingPerson(mp, this.community.getId());
        if(logger.isLoggable(Level.FINER)){
            logger.finer(NLS.bind("Received meeting invitation from {0}", fromPerson));
        }
        // This decline happens before any tool inspection, so a busy user's rejection does not
        // depend on what the meeting contains.
        if(!this.canAccept(iEvent)){
            if (logger.isLoggable(Level.FINE)){
                logger.fine(LogMessages.CommunityInvitationMgr_0);
            }
            iEvent.getMeeting().decline();
            return retVal;
        }
        Meeting meeting = iEvent.getMeeting();
        // An already joined meeting gets no second context, which avoids a duplicate conversation
        // for the same meeting.
        if (meeting.isJoined()) {
            if (logger.isLoggable(Level.FINE)){
                logger.log(Level.FINE,LogMessages.CommunityInvitationMgr_1 + meeting.getMeetingId());
            }
            return retVal;
        }
        Tool[] tools = meeting.getTools();
        boolean hasChat = false;
		ChatTool chatTool = null;
        // Only CollaborationTool entries are inspected. Any MRC media tool ends the method at once
        // without a decline, even if a chat tool was seen earlier in the array.
        for (Tool tool : tools) {
			if (tool instanceof CollaborationTool) {
				CollaborationTool ctool = (CollaborationTool) tool;
	            String mediaName = ctool.getMediaInfo().getMediaName();
	            if (mediaName.equals("Sametime MRC Audio Tool")) {
	            	return false;
	            }
	            if (mediaName.equals("Sametime MRC Video Tool")) {
	            	return false;
	            }
	            if (mediaName.equals("Sametime MRC Whiteboard Tool")) {
	            	return false;
	            }
	            if (mediaName.equals("Sametime MRC Screen Share Tool")) {
	            	return false;
	            }
	            // chatTool keeps the last Chat tool found; it gates the rich-text acknowledgement
	            // sent for one-on-one meetings.
	            if (mediaName.equals("Chat")) {
	            	hasChat = true;
					chatTool = (ChatTool) ctool;
	            }
			}
        }
        if (hasChat == false) {
        	if (logger.isLoggable(Level.FINER)) {
                logger.finer("No chat tool found meeting invitation. Ignoring invitation from "+fromPerson);
            }
        	return false;
        } 

        // hasChat is always true here. For example, tools [Chat] gives true, while [Chat,
        // whiteboard-less other tool] gives false but is still processed below.
        if(tools.length == 1 && hasChat) {
	        retVal = true;
        }
        if(tools.length > 1 && hasChat) {
	        retVal = false;
        }

        // When the sender id equals the local user id, the invitation is only logged and retVal is
        // returned unchanged.
        if(!siteName.equals(CommunityUtil.getLocalUserId(this.community))){
            // A fresh conversation id keys the context that MeetingMgr creates for this meeting
            // and community.
            String guid = MeetingMgr.getInstance().createConversationId();
            MeetingContext ctx =
                MeetingMgr.getInstance().createMeetingContext
                (guid, iEvent.getMeeting(), this.community, true);
            ctx.setInitiator(siteName);
            ctx.setInitiatorPerson(fromPerson);
            if(iEvent.isOneOnOne()){
            	// If a one-to-one conversation with the same person exists, each context records
            	// the other's conversation id among its side meetings, linking them both ways.
            	MeetingContext oneToOneCtx = MeetingMgr.getInstance().findExistingOneToOne(fromPerson);
            	if(oneToOneCtx!=null){
                    //cross link the two conversations
            		oneToOneCtx.getSideMeetings().add(guid);
                    ctx.getSideMeetings().add(oneToOneCtx.getConversationId());
            		if (logger.isLoggable(Level.FINE)) {
            			String msg = NLS.bind(LogMessages.crossLinkingConversations, guid, oneToOneCtx.getConversationId());
                        logger.fine(msg);
            		}
            	}
                // The type, chat listener and acknowledgement are all set up before joinMeeting;
                // after the join, an event marked incoming is posted through MessageProcessor.
                ctx.setMeetingType(MeetingContext.TYPE_ONE_TO_ONE);
                ctx.addChatListener();
				if (chatTool != null) {
					ctx.getChatAdapter().sendRichTextAcknowledgement(fromPerson);
				}
                ctx.joinMeeting();
                // getMessageEventContext builds contexts marked outgoing, so this one is switched
                // to incoming afterwards; zero is passed as the invitee count.
                MessageEventContext msgEvCtx = getMessageEventContext(MessageEventConstants.ImTextConnectionOpen, ctx, mp.getKey(), iEvent.getMessage(),0);
                msgEvCtx.setIsIncomingMessage(Boolean.TRUE);
                MessageEvent event = MessageEventUtil.getMessageEvent(msgEvCtx);
                MessageProcessor.getInstance().postMessageEvent(event);
            }
            else{
                // The meeting id is stored as the place id before the event is built, so the
                // ManyToManyInvite context carries it. No join happens on this path.
                ctx.setPlaceId(iEvent.getMeeting().getMeetingId());
                ctx.setMeetingType(MeetingContext.TYPE_ONE_TO_MANY);
                MessageEventUtil.postMessageEvent(getMessageEventContext(MessageEventConstants.ManyToManyInvite, ctx, mp.getKey(), iEvent.getMessage(), iEvent.getNumberOfInvitees()));
            }
        }
        else{
            if (logger.isLoggable(Level.FINE)){
                logger.fine(CommunityUtil.getLocalUserId(community) +LogMessages.CommunityInvitationMgr_2);
            }
        }
        return retVal;
    }
    private boolean canAccept(InvitationEvent iEvent) {
    	boolean canAccept= true;
        // Only the exact status "busy" triggers the privacy check; any other status accepts the
        // invitation.
        if("busy".equals(iEvent.getMeeting().getSession().getSelf().getStatus())){
            canAccept=invitorIsInDndList(iEvent);
        }
        return canAccept;
    }
    private boolean invitorIsInDndList(InvitationEvent iEvent) {
    	boolean fromPersonIsInDndList=false;
        // An exception in the person lookup or privacy check is logged at INFO and counts as not
        // listed, so a busy user then declines.
        try{
            PresentityKey pKey = iEvent.getSender().getKey();
            PersonInternal p = PeopleUtil.getPerson(pKey.getId(), community.getId(), pKey.isExternalUser());
            fromPersonIsInDndList =  PrivacyServiceUtil.getPrivacyService(community).isPersonIsInList(p, "busy");
        }catch(Exception ex){
            if (logger.isLoggable(Level.INFO)){
                logger.log(Level.INFO, LogMessages.info_exIsUserInSelectiveStatusList, ex);
            }
        }
		return fromPersonIsInDndList;
	}
    /**
     * Builds an outgoing event context whose conversation and place ids are read from ctx, so
     * callers set the place id first. The partner is looked up by the key's id, community name and
     * external flag.
     */
    private MessageEventContext getMessageEventContext(MessageEventCode code, MeetingContext ctx, PresentityKey pkey, String msg, int numberOfInvitees ){
    	Person partner = PeopleUtil.getPerson(pkey.getId(), community.getId(), pkey.getCommunityName(), pkey.isExternalUser());
        MessageEventContext msgEvCtx = new MessageEventContext(code);
        msgEvCtx.setCommunityId(community.getId());
        msgEvCtx.setConversationID(ctx.getConversationId());
        msgEvCtx.setPlaceId(ctx.getPlaceId());
        msgEvCtx.setNumberOfInvitees(new Integer(numberOfInvitees));
        msgEvCtx.setPartnerId(partner.getContactId());
        msgEvCtx.setPartnerUID(partner.getId());
        msgEvCtx.setLocalUserId(CommunityUtil.getLocalUserId(community));
        msgEvCtx.setIsIncomingMessage(Boolean.FALSE);
        msgEvCtx.setInvitationText(msg);
        msgEvCtx.setSourceId("com.ibm.collaboration.realtime.rtcadapter");
        return msgEvCtx;
    }
	/**
	 * @return the isRegistered
	 */
	protected boolean isRegistered() {
		return isRegistered;
	}
	/**
	 * @param isRegistered the isRegistered to set
	 */
	protected void setIsRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}
}
