package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * A Sametime-based implementation of the Call telephony capability interface.
 */
public class Call extends Properties implements Capability
{
    private static final Logger logger = Logger.getLogger(Call.class.getPackage().getName());
    private static final String CNAME = Call.class.getName();

    private transient ConferenceController conferenceController;
    private String id;
    private String moderatorId;
    private String localUserId;
    /**
     * Participant count here decides isConferenceCall: more than two entries make it a conference.
     */
    private final Map participantsById = new HashMap();
    /**
     * Maps a participant id to "newMediaFlag,savedMediaFlag", written from invite threads.
     */
    private final Map<String, String> participantChangedMedia = new HashMap<String, String>();
    private final List initialAddresses = new ArrayList();
    private transient TCSPICallServiceProvider service;
    private final String communityId;

    private String invitiationMessage = null;

    private boolean canSendCancel = true;

    /**
     * Properties of the local participant that are held until the call to the device has started,
     * then replayed.
     */
    public static final List<String>  cachedUntilCallStartedPropertyNamesJoinDevice = Arrays.asList(
            "com.ibm.telephony.conferencing.property.Silenced",
            "com.ibm.telephony.conferencing.property.SilencedVideo"
    );
    
    private String serviceProviderId = null;
    /**
     * Bit 2 of this flag is the one checked for a media change after an invite is accepted.
     */
    private int mediaFlag = 1;
    private String meetingRoomId = null;
    private String encryptionKey = null;

    // indicate if this is "telephone" only call,
    // it allow us to skip service config
    // checking when telephone address is used
    private boolean isTelephoneCall = false;
    
    private boolean isSIPTrunkingCall =false;

    //These fields used for delaying processing of the invite response
    //and participantAdded event to after the PR processing is complete
    private ArrayList<CallEvent> delayedCallEvents = null;
    private boolean delayCreateConference = false;

    private boolean serviceErrorDelivered = false;

    //Allows the service provider to process the participant added event
    //without actually dialing the device
    private boolean isDialRequestNeeded = true;
        
    private STSession stSession =null;

    // participants whose telephony invite is still outstanding
    private ArrayList<String> pendingTelInvitations = new ArrayList<String>();
    
    /**
     * Decides whether an address can be invited, reports the outcome as an event, and sends the
     * telephony invite on a separate thread. The method returns 0 before any response arrives, so
     * callers must not treat 0 as accepted.
     */
    private int inviteParticipant(final Address address, boolean ignoreCallReadyPhase, boolean outgoingCall)
    {
        // 0 = invite is being sent, 1 = nothing sent, 2 = failed
        int rc = 1;
        boolean isSipUri = TelephonyCoreUtil.isSipUri(address.getAddressUri());
        // This is sticky: once any non-SIP address has been invited, the call is treated as a
        // telephone call for the rest of its life.
        isTelephoneCall |= !isSipUri;

        // Create a local copy of the mediaFlag at the time of invitation;
        // it is compared with the current mediaFlag once the invite is accepted,
        // as the call's media may have changed in the meantime.
        final int savedMediaFlag = mediaFlag;
        if(logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CNAME, "inviteParticipant",
                        "for participant " + address.getParticipantId() + " savedMediaFlag=" + savedMediaFlag);
        }
        
        // Returns 2 without dispatching any event; the error event below is sent only from the
        // ready branch.
        if (!isReady() && !ignoreCallReadyPhase) {
            if(logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CNAME, "inviteParticipant",
                            NLS.bind(LogMessages.cannot_invite_client_call_not_ready, address.getParticipantName()));
            }
            rc = 2;
        } else {
            
            String participantId = address.getParticipantId();

            String displayName = address.getParticipantName() == null ?
                participantId : address.getParticipantName();

            String error = null;
            
            if (localUserId.equals(participantId)) {
                if(logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CNAME, "inviteParticipant", "Cannot invite local user: " + displayName);
                }
            } else if (address.isOffline()) {
                if(logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CNAME, "inviteParticipant", NLS.bind(LogMessages.cannot_invite_offline_client, displayName));
                }
            } else if (meetingRoomId != null) {
                // A telephonyInvite is not sent when a meeting room is set for this call.
                if(logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CNAME, "inviteParticipant"
                                , "Not sending telephonyInvite to " + displayName + " because not used for Meeting Room call");
                }
            }
            else if (address.getCommunityId() != null && 
                     !address.getCommunityId().equals(this.communityId)) {

                if(logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CNAME, "inviteParticipant", 
                                NLS.bind(LogMessages.cannot_invite_diff_community_client, displayName));
                }
                // ignore this error for telephony addresses
                if (isSipUri) {
                    error = Messages.call_participants_same_community;
                }
            }
            else {
                PersonInternal person = PeopleUtil.getPerson(participantId, communityId);
                if (person != null) {
                    if (!person.isCapabilitySupported("voip")) {
                        if(logger.isLoggable(Level.FINE)) {
                            logger.logp(Level.FINE, CNAME, "inviteParticipant",
                                        NLS.bind(LogMessages.cannot_invite_client_without_voip, displayName));
                        }
                        // ignore this error for telephony addresses
                        if (isSipUri) {
                            error = NLS.bind(Messages.person_incompatible_version_msg, displayName);
                        }
                    }
                    else if (!isSipUri &&
                             !outgoingCall &&
                             !TelephonyCoreUtil.canReceiveTelephonyInvite(person, this.communityId)) {
                        if(logger.isLoggable(Level.FINE)) {
                            logger.logp(Level.FINE, CNAME, "inviteParticipant",
                                        "Cannot invite user for one of several possible reasons: " + displayName);
                        }
                    }
                    else {
                        rc = 0;
                        if(logger.isLoggable(Level.FINE)) {
                            logger.logp(Level.FINE, CNAME, "inviteParticipant",
                                        "Going to attempt to invite " + displayName + " to call with id=" + id);
                        }
                    }
                }
                else {
                    if(logger.isLoggable(Level.FINE)) {
                        logger.logp(Level.FINE, CNAME, "inviteParticipant", "Cannot invite user because Person object is null: " + displayName);
                    }
                    error = Errors.unknown_participant;
                }
            }

            // Any path that sets no error still reaches the participant added branch. This
            // includes the skipped local-user, offline, meeting-room and non-SIP cross-community
            // cases, which leave rc at 1.
            if (error!=null) {
                rc = 2;
                ServiceErrorEvent event = CallEventFactory.getInstance().createServiceErrorEvent();

                event.setParticipantId(participantId);
                event.setCallId(this.id);
                event.setDetails(error);
                event.setSeverity("severe");
                // need to use dispatchEvent to fire it on the thread so
                // AWT can process it and add the participant to the MWT.
                dispatchEvent(event);
            }
            else {
            	//In a meeting room call with an internal service provider the
            	//participant added event is not sent here.
            	ParticipantAddedEvent  event = CallEventFactory.getInstance().createParticipantAddedEvent();
                event.setParticipantId(address.getParticipantId());
                event.setCallId(this.id);
                event.setCommunityId(address.getCommunityId());
                event.setDisplayName(displayName);
                event.setAddressUri(address.getAddressUri());
                
            	// The participant added event is withheld only when a meeting room is set and the
            	// provider is internal.
            	if(this.meetingRoomId==null || !service.isInternalServiceProviderId(this.serviceProviderId))
            	{
            	    // need to use dispatchEvent to fire it on the thread so
                    // AWT can process it and add the participant to the MWT.
                    dispatchEvent(event);
            	}
                // reset delivered flag so we will resend if another error occurs                
                serviceErrorDelivered = false;

            }
            
            if(rc == 0) {
                Thread conferenceInviteThread = new Thread() {
                    public void run() {
                        CallEvent event = CallEventFactory.getInstance().createCallEvent();
                        try {
                            event.setCallId(id);
                            event.setParticipantId(participantId);
                            // The count sent with the invite is one less when
                            // isCallingPre85clients() is true; for example, 3 initial addresses
                            // give 2.
                            int numberOfParticipants = initialAddresses.size();
                            if(isCallingPre85clients()){
                                numberOfParticipants--;
                                if(logger.isLoggable(Level.FINEST)) {
                                    logger.logp(Level.FINEST, CNAME, "inviteParticipant", "calling pre85 clients - reducing size to " + numberOfParticipants);
                                }
                            }
                            pendingTelInvitations.add(participantId);
                            // Sends the current mediaFlag, which may already differ from
                            // savedMediaFlag by the time this thread runs.
                            TelephonyInvite invite = 
                                Client.getInstance().sendTelephonyInvite(CommunityUtil.getCommunity(communityId), 
                                                                          participantId, id, invitiationMessage, 
                                                                          numberOfParticipants, mediaFlag, meetingRoomId, 
                                                                          serviceProviderId, moderatorId, encryptionKey);
                            
                            if(logger.isLoggable(Level.FINE)) {
                                logger.logp(Level.FINE, CNAME, "inviteParticipant", "processed invite status=" +
                                (invite != null ? invite.getStatus(): null) + " for participant " + participantId);
                            }
                            if (invite != null && invite.getStatus() == 1) {
                                event.setEventType("participantInviteAccepted");
                                
                            //If the mediaFlag changed to include video since the participant
                            //was invited, remember the change for this participant.
                                
                            if(logger.isLoggable(Level.FINEST)) {
                                logger.logp(Level.FINEST, CNAME, "inviteParticipant", 
                                            "for participant " + participantId + " current mediaFlag=" + mediaFlag);
                            }
                            // The change is recorded only when the flag differs from the value at
                            // invite time and the new flag has bit 2 set. It is stored as
                            // "new,old": for example, mediaFlag 3 after savedMediaFlag 1 gives
                            // "3,1".
                            if(savedMediaFlag != mediaFlag && 
                               (mediaFlag & 2) != 0) {
                                if(logger.isLoggable(Level.FINE)) {
                                    logger.logp(Level.FINE, CNAME, "inviteParticipant", "for participant " + participantId +
                                                " savedMediaFlag=" + savedMediaFlag +
                                                ", mediaFlag=" + mediaFlag + 
                                                ", saving into participantChangedMedia");
                                }
                                StringBuffer mediaChange = new StringBuffer();
                                mediaChange.append(Integer.toString(mediaFlag));
                                mediaChange.append(',');
                                mediaChange.append(Integer.toString(savedMediaFlag));
                                
                                // Invite threads run concurrently, so writes to this map are
                                // synchronized on the map itself.
                                synchronized(participantChangedMedia) {
                                    // stash the new and old video state in a map so we can retrieve them
                                    // when the event arrives.
                                    participantChangedMedia.put(participantId, mediaChange.toString());
                                }
                            }
                            // Only the first accepted response starts the conference. The flag is
                            // cleared and the delayed list created before the document is built
                            // and started, so later accepted responses are queued in
                            // delayedCallEvents rather than starting it again. This event is held
                            // in that list instead of being dispatched.
                            if(delayCreateConference) {
                                //This is the first invite response we have received.
                                //Do not process the event until we have created the conference
                                
                                String serviceId = null;
                                // invite is non-null here because this branch requires status 1.
                                // serviceId stays null unless the remote number is a SIP URI that
                                // either matches the proxy host or is let through by the system
                                // property.
                                String remoteId = invite.getPhoneNumber();
                                if (isSipUri(remoteId)) {
                                    // P2P is not used to connect a SIP address that is not
                                    // registered with our proxy, unless the system property allows it
                                    boolean isRemoteSipAddressRegisteredWithOurProxy = true;
                                    boolean hub = "true".equals(System.getProperty("tcspi.call.allow_external_sip_use_pt_to_pt", "false"));
                                    if (!hub) {
                                        isRemoteSipAddressRegisteredWithOurProxy = isUriRegisteredWithOurProxy(remoteId);
                                    }
                                    if (isRemoteSipAddressRegisteredWithOurProxy) {
                                        // If remote calling SIP address, use internal conference service
                                        serviceId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
                                        if (logger.isLoggable(Level.FINE)) {
                                            logger.logp(Level.FINE, CNAME, "inviteParticipant", "Point-Point SIP Call, will use internal A/V for Point-Point call");
                                        }
                                    }
                                    else {
                                        if (logger.isLoggable(Level.FINE)) {
                                            logger.logp(Level.FINE, CNAME, "inviteParticipant", "Point-Point to non SIP endpoint: " + remoteId + ". Will not use internal A/V");
                                        }
                                    }
                                }
                                delayCreateConference = false;
                                delayedCallEvents = new ArrayList<CallEvent>();
                                delayedCallEvents.add(event);
                                String conferenceConfig = createConferenceDocument(serviceId);
                                startConference(conferenceConfig);
                            }
                            else if(delayedCallEvents != null) {
                                delayedCallEvents.add(event);
                            }
                            else {
                                dispatchEvent(event);
                            }
                            
                            }
                            else if (invite != null && invite.getStatus() == 0) {
                                event.setEventType("participantInviteDeclined");
                                // A declined, unanswered or terminated invite clears
                                // canSendCancel; status 3 (error) leaves it set.
                                canSendCancel = false;
                                dispatchEvent(event);
                            }
                            else if (invite != null && invite.getStatus() == 2) {
                                event.setEventType("participantInviteNoResponse");
                                canSendCancel = false;
                                dispatchEvent(event);
                            }
                            else if (invite != null && invite.getStatus() == 3) {
                                event.setEventType("participantInviteError");
                                dispatchEvent(event);
                            }
                            else if (invite != null && invite.getStatus() == 5) {
                                canSendCancel = false;
                                logger.fine("inviteParticipant: TelephonyInvite terminated");
                            }
                            else if(logger.isLoggable(Level.FINE)) {
 								logger.fine("inviteParticipant: Unknown TelephonyInvite response: " + (invite != null ? invite.getStatus() : null));
                            }
                        }
                        catch (PhoneGridException e) {
                            logger.logp(Level.SEVERE, CNAME, "inviteParticipant", e.toString(), e);
                           // Exception code 39 is reported as no response; every other code is
                           // reported as an invite error.
                           if (e.getCode() == 39) {
                               event.setEventType("participantInviteNoResponse");
                           }
                            else {
                                event.setEventType("participantInviteError");
                            }
                            dispatchEvent(event);
                        }
                        finally
                        {
                            // The participant leaves the pending list whatever the outcome,
                            // including after an exception.
                            pendingTelInvitations.remove(participantId);
                        }
                    }
                };
                
                conferenceInviteThread.start();
            }
        }

        return rc;
    }
    
    /**
     * The prefix match is case-sensitive, and null yields false.
     */
    private boolean isSipUri(String value)
    {
        return value != null && (value.startsWith("sip:")||value.startsWith("sips:"));
    }
    
    /**
     * Returns the host part of the SIP proxy address configured for the community.
     *
     * @return The SIP Proxy host or Null if no proxy address is configured
     */
    private String getProxyHost(String communityId)
    {
        String proxyHost=null;

        String proxyAddress = TelephonyCoreUtil.getProxyAddress(communityId);
        
        if(logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CNAME, "getProxyHost", "sipProxyAddress retrieved for communityId "+communityId+" is "+proxyAddress);
        }          

        if(proxyAddress != null){
            proxyHost = getSipHost(proxyAddress);
        }
        return proxyHost;
    }
    
    /**
     * Precondition: value is non-null. Strips an optional sip:/sips: scheme, any port or
     * ;transport= suffix, and any user part. For example, "sip:u@h:5060" gives hostStart 4 and
     * hostEnd 7, then "u@h", then "h". "sips:h;transport=tls" gives "h", and a bare "h" is
     * returned unchanged.
     */
    private String getSipHost(String value) {
        String host = null;
        int hostStart = 0;
        if (value.startsWith("sip:".intern()) || value.startsWith("sips:".intern())) {
            hostStart = value.indexOf(':') + 1;
        }
        // don't expect a port nor a username, but handle it all the same
        int hostEnd = value.indexOf(':', hostStart);
        if (hostEnd < 0) {
            hostEnd = value.indexOf(";transport=".intern());
        }
        if (hostEnd < 0) {
            hostEnd = value.length();
        }
        host = value.substring(hostStart, hostEnd);
        int usernameEnd = host.indexOf('@');
        // A user part is stripped only when '@' is not the first character.
        if (usernameEnd > 0) {
            host = host.substring(usernameEnd + 1);
        }
        return host;
    }
    
    private boolean isUriRegisteredWithOurProxy(String remoteUri) {
        boolean isRegistered = false;
        String remoteHost = getSipHost(remoteUri);
        if (remoteHost != null) {
            String proxyHost = getProxyHost(this.communityId);
            
            if(logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CNAME, "isUriRegisteredWithOurProxy", "proxyHost retrieved for communityId "+this.communityId+" is "+proxyHost);
            }
            
            // Without a configured proxy, no URI counts as registered.
            if (proxyHost != null) {
                isRegistered = remoteHost.equals(proxyHost);
            }
        }
        return isRegistered;
    }
    
    /**
     * Returns true at the first non-local address whose person is external or offline, has a
     * telephone address, and is served by an internal provider. The check runs only when no
     * telephone address has been seen and trunking is enabled for the community.
     */
    private boolean isSIPTrunkingCall(List participants)
    {
        boolean isSipTrunking = false;
        // only check for sip trunking if this is not detected as being
        // a phone call so far
        if (!isTelephoneCall && service.isSIPTrunkingEnabled(this.communityId))
        {
            // the initialAddresses hold all the addresses that were requested to be called
            for (int i=0; i<this.initialAddresses.size(); i++) {
                Address next = (Address)this.initialAddresses.get(i);
                if (!next.getParticipantId().equals(this.localUserId))
                {
                    PersonInternal person = PeopleUtil.getPerson(next.getParticipantId(), next.getCommunityId());
                    try {
                        // external or offline person with a telephone address, and the
                        // service provider is internal
                        if ((person.isExternal()||person.getStatus() == 0)
                                && TelephonyCoreUtil.createTelephoneAddressUri(person) != null
                                && service.isInternalServiceProviderId(serviceProviderId)) {
                            return true;
                        }
                    }
                    catch (Throwable e) {
                        logger.logp(Level.SEVERE, CNAME, "isSIPTrunkingCall", e.getMessage(), e);
                    }
                }
            }//end for
        }//end if not telephoneCall && trunking enabled
        return isSipTrunking;
    }
    
    /**
     * True when the call has either a telephone address or SIP trunking.
     */
    protected boolean isTelephoneCall() {
        if(!isTelephoneCall && !isSIPTrunkingCall)
        {
        	return false;
        }
        else
        	return true;
    }
    
    
    public boolean isSIPTrunkCall()
    {
    	return isSIPTrunkingCall;
    }


    public boolean isConferenceCall(){

    	boolean isConference = false;
    	
        //Determine call type by looking to see if there are more than 2
        //participants added to the call or look if we are forcing the conference
        //to be conferenced using a property.

        //Retrieve the property value
        String isPointToPoint = this.getProperty("com.ibm.telephony.conferencing.property.ConferenceIsPointToPoint", Boolean.TRUE.toString());
        // The property comparison is exact and case-sensitive, so only "false" forces a
        // conference. With the property absent, two participants give a point-to-point call and
        // three give a conference.
        if(this.participantsById.size()>2 || (isPointToPoint.equals(Boolean.FALSE.toString())))
        {
        	isConference = true;
        }   
        return isConference;
    }
    
    

    /**
     * Precondition: the controller must be a PlacesConferenceController; any other type throws
     * ClassCastException.
     */
    public void associate(String oldParticipantId, String newParticipantId) {
        ((PlacesConferenceController)conferenceController).associate(oldParticipantId, newParticipantId);
    }

    /**
     * Sets whether the device needs to be dialed when a participant is added.
     * @param value
     */
    public void setDialRequestNeeded(boolean value)
    {
    	isDialRequestNeeded = value;
    }
    
    /**
     * Processes the cached properties of the local participant once the call
     * to the external device has started.
     */
    protected void processCachedPropertiesWaitingForCallStartForExternalDevice()
    {
        Participant local = getParticipant(localUserId);
        if(local!=null)
        {
            for (String next : Call.cachedUntilCallStartedPropertyNamesJoinDevice)
            {
                String value = local.getProperty(next);
                if(value!=null)
                {
                    if(logger.isLoggable(Level.FINER)) {
                        logger.logp(Level.FINER, CNAME, "processCachedPropertiesWaitingForCallStart", "Call started, processing cached property " + next + "=" + value);
                    }
                    if("com.ibm.telephony.conferencing.property.Muted.Silenced".equals(value))
                    {
                        try{
                        	Thread.currentThread().sleep(2000);
                        }
                        catch(java.lang.InterruptedException ie)
                        {
                            //do nothing
                        }
                        processParticipantPropertyChanged(localUserId, next, value);
                        setParticipantProperty(localUserId, next, value);
                    }
                }
            }
        }
    }
    
    /**
     * Sets awareness attribute 400; removeAVAwareness clears the same key. Failures are logged and
     * never rethrown.
     */
    private void setAVAwareNess()
    {
    	logger.fine( "setAVAwareNess ");
    	try{
    		AwarenessService awareness_service = (AwarenessService)stSession.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
    		STExtendedAttribute attr = null;
    		//setting audio/conf awareness
    		attr = new STExtendedAttribute(400, new String("5"));
    		awareness_service.changeMyAttr(attr);
    		logger.fine( "setAVAwareNess ::AV awareness set");
    		
    	} catch (Exception e) {
    		logger.warning("Error in setting awareness "+e);
		}
    }
    
    private void removeAVAwareness()
    {
    	logger.fine( "removeAVAwareness ");
    	try{
    		AwarenessService awareness_service = (AwarenessService)stSession.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
    		awareness_service.removeMyAttr(400);
    		logger.fine( "removeAVAwareness ::AV awareness removed");
    		
    	} catch (Exception e) {
    		logger.warning("Error in removing awareness "+e);
		}
    }
    
    /**
     * Returns {host, scheme}, where the scheme is "sips:" only when the proxy transport is tls
     * (ignoring case) and "sip:" otherwise. Returns null if the config lookup or parse throws, so
     * callers must check for null.
     */
    private String[] getPRHostAndScheme()
    {
    	String[] values =(String[])null;
    	String scheme = "sip:";	
		try{
			String[] uriStrings = TelephonyCoreUtil.parseSipURI(service.getConfig("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", communityId).getProperty("sip.proxy.address", ""));
			// [2] = host, [4] = transport
			if("tls".equalsIgnoreCase(uriStrings[4]))
				scheme = "sips:";
			values = new String[]{uriStrings[2],scheme};
	}
	catch(Exception e){
		logger.warning("getPRHostAndScheme :: "+e);
	}
	return values;
    }
}
