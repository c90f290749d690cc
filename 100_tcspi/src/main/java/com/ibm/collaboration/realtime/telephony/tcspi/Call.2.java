package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class Call extends Properties implements Capability {

  private static final Logger logger = Logger.getLogger(Call.class.getPackage().getName());
  private static final String CNAME = Call.class.getName();

  /**
   * Transient fields are not kept when the Properties table is serialized, so a restored call has
   * no controller or listener.
   */
  private transient ConferenceController conferenceController;
  private transient ConferenceControllerListener conferenceControllerListener;

  /**
   * Event registration happens in the constructor. deregister is the only way to undo it.
   */
  static class CreateMessageHandlerAdapter extends MessageHandlerAdapter {
    public CreateMessageHandlerAdapter(CreateMessageHandler messageHandler) {
      super(messageHandler);
      registerEvents();
    }
    
    public void deregister() {
      deRegisterEvents();
    }
  }

  private String id;
  private String moderatorId;
  private String localUserId;
  private final Map participantsById = new HashMap();
  private final List initialAddresses = new ArrayList();
  private transient CreateMessageHandlerAdapter messageAdapter = null;
  transient private CreateMessageHandler messageHandler = null;
  private transient TCSPICallServiceProvider service;
  private boolean ready = false;
  private final String communityId;
  private String invitiationMessage = null;
  private boolean endCalled = false;
  private boolean joinFromStartCall = false;
  private boolean canSendCancel = true;
  private String serviceProviderId = null;   
  private String promoteServiceProviderId = null;
  private int expectedUsers = 2;
  private int currentParticipantCount = 0;
  private int mediaFlag = 1;
  private String meetingRoomId = null;
  private String encryptionKey = null;
  private boolean rejected = false;
  private boolean shouldSuppressServiceErrorsIfDisconnected = false;
  private boolean documentReceived = false;
  private boolean isSIPTrunkingCall = false;
  private boolean serviceErrorDelivered = false;
  private boolean awaitDiscBeforeLeavePlace = false;
  private boolean callStartPending = false;
  private boolean callStarted = false;
  private boolean delayCallStartedUntilConnecting = false;
  private boolean isDialRequestNeeded = true;
  private boolean joinWithDeviceCallStarted = false;
  private boolean isJoinWithDeviceCall = false;
  private boolean isJoinDeviceCallPropertiesSet = false;
  private TelephonyInviteInfo telephonyInviteInfo = null;
  private boolean isCallStartedAgain = false;
  private boolean placeJoined = false;
  private boolean joinFromJoinConf = false;
  private List<String> moderatorIDs = new ArrayList<String>();
  
  private boolean isNeededToRejoinPlace = true;

  private boolean isRoomOwner = false;

private boolean isLectureStyle = false;

private boolean isCallMuteLocked = false;

private ArrayList<String> pendingTelInvitations = new ArrayList<String>();
    
  /**
   * Calls are equal only when this id is non-null and matches the other call's id. A call with a
   * null id equals nothing, not even itself.
   */
  public boolean equals(Object obj) {
    boolean retval = false;
    if (id != null && obj instanceof Call) {
      Call call = (Call)obj;
      retval = id.equals(call.getId());
    }
    return retval;
  }
  
  /**
   * Without an id, the hash falls back to the inherited table hash, which depends on the stored
   * properties.
   */
  public int hashCode() {
    return id != null ? id.hashCode() : super.hashCode();
  }

  public int getMediaFlag() {
    return mediaFlag;
  }
  public int getExpectedUsers() {
    return expectedUsers;
  }

  /**
   * Before the call is ready, this is the number of initial addresses. After that it is the
   * tracked participant count.
   */
  public int getParticipantCount() {
    int retval = initialAddresses.size();
    if (isReady()) {
      retval = currentParticipantCount;
    }
    return retval;
  }
  
  /**
   * Finds the first participant whose Role is the moderator role and caches that id. The HashMap
   * gives no order, so with several moderators any one may be chosen. Once cached, it is not
   * looked up again.
   */
  public String getModeratorId() {    
    if (moderatorId == null) {
      Iterator itParticipants = participantsById.keySet().iterator();
      while (itParticipants.hasNext()) {
        String id = (String) itParticipants.next();
        Participant participant = (Participant) participantsById.get(id);
        String role = participant.getProperty("com.ibm.telephony.conferencing.property.Role");
        if (role != null && role.equals("com.ibm.telephony.conferencing.property.ModeratorUserRole")) {
          moderatorId = id;
          break;
        }
      }
    }
    return moderatorId;
  }

  
  public String getMeetingRoomId() {
    return meetingRoomId;
  }
  
  public boolean getShouldSupressServiceErrorsIfDisconnected() {
    return shouldSuppressServiceErrorsIfDisconnected;
  }

  /**
   * Returns true as soon as one online, internal, non-phone-number invitee reports a product
   * version below 850. Offline, external and phone-number invitees are skipped.
   */
  public boolean isCallingPre85clients() {
    String myname = "start";

    boolean retval = false;
    Iterator itAddresses = initialAddresses.iterator();
    while (!retval && itAddresses.hasNext()) {
      Address address = (Address) itAddresses.next();
      final String userId = address.getParticipantId();
      PersonInternal participant = PeopleUtil.getPerson(userId, address.getCommunityId());
      if (!address.isOffline() && !participant.isExternal() && !participant.isTelephoneNumber()) {
        String clientVersionStringValue = participant.getCapablityValue("com.ibm.st.cap.prodVersion");
        int clientVersionIntegerValue = getClientVersionNumber(clientVersionStringValue);
        if (logger.isLoggable(Level.FINEST)) 
            logger.logp(Level.FINEST, CNAME, myname, "clientVersion String for " + address.getParticipantId() + " is " + clientVersionStringValue + ", clientVersion number is " + clientVersionIntegerValue);   
        if (clientVersionIntegerValue < 850) {
          retval = true;
        }
      }
    }

    return retval;
  }
  
  /**
   * Returns true at the first non-local invitee who can receive a telephony invite. The local
   * person is skipped.
   */
  public boolean canReceiveTelephonyInvite() {
    String myname = "start";

    boolean retval = false;
    Iterator itAddresses = initialAddresses.iterator();
    while (!retval && itAddresses.hasNext()) {
      Address address = (Address) itAddresses.next();
      final String userId = address.getParticipantId();
      PersonInternal participant = PeopleUtil.getPerson(userId, address.getCommunityId());
      if (!participant.equals((PeopleUtil.getLocalPerson(address.getCommunityId())))) {
        retval = TelephonyCoreUtil.canReceiveTelephonyInvite(participant, communityId);
        if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CNAME, myname, "client can receive invite  " + address.getParticipantId() + " is "+ retval); 
      }
    }

    return retval;
  }
  
  /**
   * Calling this again after a join does nothing. The listener is added before joining so events
   * from the join are received.
   */
  public synchronized void joinPlace(){
	  if(placeJoined){
		  return;
	  }else{
		  System.out.println("*********** join place in call.java");
	      if (logger.isLoggable(Level.FINE)) {
	          logger.logp(Level.FINE, CNAME, "joinPlace", "Join place " + getId() + " in community " + getCommunityId());
	        }
	      conferenceController.addConferenceControllerListener(conferenceControllerListener);
	      conferenceController.joinConference(getId());
	      placeJoined = true;
	  }

  }
  
  /**
   * Clearing isNeededToRejoinPlace stops a later leave from sending the room-owner snapshot.
   */
  public synchronized void leavePlace(){
	  isNeededToRejoinPlace = false;
	  System.out.println("*********** leave place in call.java");
      if (logger.isLoggable(Level.FINE)) {
          logger.logp(Level.FINE, CNAME, "leavePlace", "Leave place " + getId() + " in community " + getCommunityId());
        }
      removeAVAwareness();
      conferenceController.removeConferenceControllerListener(conferenceControllerListener);
      conferenceController.leaveConference();
      placeJoined = false;
  }
  
  /**
   * Resets the start flags, then joins one of two ways. If an invitee runs a client older than 8.5
   * and someone can receive a telephony invite, it joins through a chat place with a generated
   * title. Otherwise it joins the conference directly.
   */
  public void start() {
    String myname = "start";
    
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.Call_31+getId()); }
    callStarted=false;
    delayCallStartedUntilConnecting=false;
    callStartPending = true;
    if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Set callStartPending to true, callStarted to false, delayCallStartedUntilConnecting to false");
    serviceErrorDelivered = false;       
    boolean sendClientSupportTelephoneInvite = isCallingPre85clients() && canReceiveTelephonyInvite();
    if (sendClientSupportTelephoneInvite) {
        {
          String formattedString = null;
          String personName = "";
          int invitedParticipants = 0;
          if (localUserId != null) {
              for (int i=0; i < initialAddresses.size(); i++) {
                Address addr = (Address)initialAddresses.get(i);
                if (!addr.getParticipantId().equals(localUserId)) {            
                  if (invitedParticipants == 0) personName = addr.getParticipantName();
                  invitedParticipants++;            
                } 
              }
          }
          // The n-participants title counts the local user too. Three non-local invitees give the
          // number "4", and one invitee gives that person's name. With a null localUserId, nothing
          // is counted and the title is empty.
          if (invitedParticipants > 0) {
              if (invitedParticipants > 1) { 
                  formattedString = NLS.bind(Messages.title_call_with_n_participants, Integer.toString(invitedParticipants+1));
              } else {
                  formattedString = NLS.bind(Messages.title_call_with, personName);
              }
          } else {
              formattedString = "";
          }
          String title = formattedString;
          messageHandler = new CreateMessageHandler();
          messageAdapter = new CreateMessageHandlerAdapter(messageHandler);
          joinPlaceViaChat(id, communityId, title, null);
          joinFromStartCall = true;
        }
    } else {
        joinFromStartCall = true;
        if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Calling joinConference");
        
        	// In a meeting room the local user becomes moderator and takes over the PlaceMonitor's
        	// controller. The monitor is stopped before a new conference is started from the
        	// document.
        	if(meetingRoomId!=null && meetingRoomId.length()>0){
            	setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ModeratorUserRole");
            	if(!moderatorIDs.contains(localUserId)){
            		moderatorIDs.add(localUserId);
            	}
            	if(!placeJoined){
	      		    PlaceMonitor placeMonitor = service.getPlaceMonitor(getId());
	                if (placeMonitor != null) {
	                    if (meetingRoomId!=null && meetingRoomId.length()>0) {
		                  conferenceController = placeMonitor.getConferenceController();
		                  placeMonitor.stopListening();
		                  conferenceController.addConferenceControllerListener(conferenceControllerListener);
	           		   }
	                }
            	}

           		startConference(createConferenceDocument());
           	}else{
             conferenceController.joinConference(getId());
           	}
    }
  }
  
  /**
   * If isDialRequestNeeded is false, the call counts as started at once and joinConference is
   * skipped. A running PlaceMonitor is stopped and sent a snapshot instead of joining.
   */
  public synchronized void join() {

  String myname = "join";
  if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.Call_32+getId()); }
  if (isDialRequestNeeded){
   callStartPending=true;
   callStarted=false;
   delayCallStartedUntilConnecting=false;
  }else{
   callStarted=true;
  }
  if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Set callStartPending to true, callStarted to false, delayCallStartedUntilConnecting = false");
  // Check if a PlaceMonitor is running for this Call ID
  PlaceMonitor placeMonitor = null;
  // A failure here is logged and not rethrown. If getPlaceMonitor throws, placeMonitor stays null
  // and the joinConference path runs. If stopListening throws, the snapshot path still runs.
  if (meetingRoomId!=null) {
	if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myname, "Call is part of meeting. Will attemp to stop PlaceMonitor if any");
	  try {
	      placeMonitor = service.getPlaceMonitor(getId());
	      if (placeMonitor != null) {
	          // we have one so stop it listening
	          if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myname, "Found PlaceMonitor for Id "+getId()+". Will tell it to stop listening");
	          conferenceController.addConferenceControllerListener(conferenceControllerListener);
	          placeMonitor.stopListening();
	      }   
	  } catch (Throwable e) {
	      logger.logp(Level.SEVERE, CNAME, myname, e.getMessage(), e);
	  }
  }
  if (placeMonitor == null) {
      // we are not monitoring for a conference so join it
	  if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Calling joinConference");
	  if(isDialRequestNeeded)
	     conferenceController.joinConference(getId());   
  } else { 
      // there is a conference monitor running so send the message
	  if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Calling sendSnapshot");
	  ((PlacesConferenceController)conferenceController).sendSnapshot();
  }
 joinFromJoinConf = true;
}
  
  /**
   * A moderator removes every participant, and anyone else removes only themselves. The key set is
   * copied into a list so it no longer follows the map. The call is then marked ended and left.
   */
  public void end() {
    String methodname = "end";
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, methodname, "end call called for placeId "+getId()); }
    if (isModerator(localUserId)) {
      removeParticipants(new ArrayList(participantsById.keySet()));
    } else {
      removeParticipant(localUserId);
    }
    endCalled = true;
    setProperty("com.ibm.telephony.conferencing.property.CallEnded", "true");
    // An empty string isn't null, so this clear is still sent to the conference.
    setProperty("ConferenceInvitationInfo", "");
    leave();
  }
  
  public void reject() {
    rejected = true;
  }
  
  public boolean isRejected() {
    return rejected;
  }
  
  public boolean isReady() {
    return ready;
  }
  
  public boolean isPaused() {
    return isParticipantPaused(localUserId);
  }
  
  public String getId() {
    return id;
  }
  
  public String getCommunityId() {
    return communityId;
  }
  
  public String getInvitiationMessage() {
    return invitiationMessage;
  }
  
  public String getServiceProviderId() {
    return serviceProviderId;
  }

  // Uses the promoted service provider once the call has more than two users
  public String getRealServiceProviderId() {
    // The promoted provider is used only when it is non-empty and there are more than two expected
    // users or participants. With three expected users it applies, and with the default of two it
    // doesn't.
    String retval = getServiceProviderId();
    if (promoteServiceProviderId != null && !promoteServiceProviderId.equals("")) {
        if (getExpectedUsers() > 2 || getParticipantsById().size() > 2) {
            retval = promoteServiceProviderId;
        }
    }
    return retval;
  }

  /**
   * The no-argument form assumes the peer is reachable and the place is still joined.
   */
  public void leave() {
    removeAVAwareness();

   if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, "Pause", "For SUT Lite / AV calls removing presence from the client code for participant "
       + localUserId
       + " is SIP trunk call value :"
       + isSIPTrunkingCall);
   
         leave(true, false);
  }

  /**
   * Ends this side of the call. Pending invite cancels go out first, then local call state is
   * reset. Then the place is either handed back to a running PlaceMonitor, kept open until
   * DISCONNECTED arrives, or left. canCommunicate false means the peer can't be reached; placeLeft
   * true means the peer has already left the place.
   */
  public void leave(boolean canCommunicate, boolean placeLeft) {
	System.out.println("******** leave call");	
    removeAVAwareness();
    String myName = "leave";
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "leave called for placeId "+getId()+", canCommunicate="+canCommunicate+", placeLeft="+placeLeft); }
    // Cancels are sent only while the start is still pending. Each invitation is removed before
    // its cancel is sent, so a PhoneGridException drops that invitation rather than retrying it.
    // Setting canSendCancel to false stops the loop and leaves the rest queued.
    while (callStartPending && !pendingTelInvitations.isEmpty() && canSendCancel) {
        String senderPhoneId = pendingTelInvitations.remove(0);
        try {
            Client.getInstance().sendTelephonyInviteCancel(CommunityUtil.getCommunity(communityId), senderPhoneId, id);
        } catch (PhoneGridException pge) {
            // ignore
        }
    }
    callStarted=false;
    joinFromStartCall = false;
    joinFromJoinConf = false; 
    delayCallStartedUntilConnecting = false;
    placeJoined = false;
    // Marks that any later start is a restart of this call.
    isCallStartedAgain = true;
    documentReceived = false;
    isLectureStyle = false;
    isCallMuteLocked = false;
    if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, "leave", "Set callStarted to false, delayCallStartedUntilConnecting to false");
    // The local role is reset to moderator or participant, matching isModerator.
    if(isModerator(localUserId)){
	  	 setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ModeratorUserRole");
    }else{
      setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ParticipantUserRole");
    }
    //if this party is paused, resume prior to leaving
    if ( isParticipantPaused(localUserId)) {
    	resume();
    }
    
    // Check if a PlaceMonitor is running for this Call ID
    PlaceMonitor placeMonitor = service.getPlaceMonitor(getId());
    // An existing PlaceMonitor takes the place back. Listening resumes and a snapshot is sent only
    // when the peer can be reached.
    if (placeMonitor != null) {
        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Found PlaceMonitor, going to switch listeners for place with Id "+getId());
    	if (canCommunicate) {
	        placeMonitor.resumeListening();    			
    	}
        // remove existing CC and CCL
        conferenceController.removeConferenceControllerListener(conferenceControllerListener);
        if (canCommunicate) ((PlacesConferenceController)conferenceController).sendSnapshot();     	
    } else {
	    // Keep listening on this place until a DISCONNECTED property arrives
	    if (canCommunicate && !placeLeft) {
	        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Setting awaitDiscBeforeLeavePlace to true for "+ localUserId +". Will leave place when receive DISCONNECTED property");
	    	awaitDiscBeforeLeavePlace = true;
	    	
	    	// Meeting-room calls stay in the conference here. Only a room owner who hasn't called
	    	// leavePlace sends a snapshot, after a one-second pause on the calling thread.
	    	if(meetingRoomId!=null){
	    		try {
	    			Thread.currentThread();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    		System.out.println("********* sending snapshot in leave call if room owner");
	    		
	    		telephonyInviteInfo = null;
	    		
	    		// isNeededToRejoinPlace is only cleared by leavePlace, so after leavePlace the
	    		// room owner sends no snapshot here.
	    		if (isNeededToRejoinPlace && isRoomOwner){
	    			((PlacesConferenceController)conferenceController).sendSnapshot();	
	    		}
	    		
	    	}
	    } else {
	    	// We can't communicate with the peer or the peer has left the place then just leave the place
	        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Place left or lost communication for "+localUserId+". Will leave conference now");
    		awaitDiscBeforeLeavePlace = false;
    		// A blank or null meetingRoomId leaves the conference now. Meeting-room calls keep the
    		// controller and its listener.
    		if(meetingRoomId==null || meetingRoomId.trim().length()==0){
    			 conferenceController.removeConferenceControllerListener(conferenceControllerListener);
    		     conferenceController.leaveConference();
    		     System.out.println("*********** leaving conference in leave method of call.java");
    		}
	    }
    }
    
    // Monitoring stops only when the peer can't be reached. With a reachable peer, the monitor was
    // already told to resume listening above.
    if (placeMonitor != null && !canCommunicate) {
        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Found PlaceMonitor but can't communicate, going to stop the monitoring");
        System.out.println("********* stop monitoring the call");
        service.stopMonitoringCall(getId(),false,true);
    }
    
        // Join-with-device state is cleared on every path through leave.
        isJoinWithDeviceCall = false;
        joinWithDeviceCallStarted = false;
        isJoinDeviceCallPropertiesSet = false;
  }
  
  public void lock() {
    setProperty("com.ibm.telephony.conferencing.property.Locked", "true");
  }
  
  public void unlock() {
    setProperty("com.ibm.telephony.conferencing.property.Locked", "false");
  }
  
  public void pause() {
    setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Pause", "com.ibm.telephony.conferencing.property.Pause.Paused");
    

    if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, "Pause", "For SUT Lite / AV calls removing presence from the client code for participant "
        + localUserId
        + " is SIP trunk call value :"
        + isSIPTrunkingCall);
  }
  
  public void resume() {
    setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Pause", "com.ibm.telephony.conferencing.property.Pause.Resumed");

    if (logger.isLoggable(Level.FINER)) {
        logger.logp(Level.FINER, CNAME, "Resume", "For SUT Lite / AV calls setting presence from the client code for participant "
                       + localUserId
                       + " is SIP trunk call value :"
                       + isSIPTrunkingCall);
    } 

  }
  
  public void setMediaFlag(int mediaFlag) {
    this.mediaFlag = mediaFlag;
  }
  
  public void setInvitiationMessage(String invitiationMessage) {
    this.invitiationMessage = invitiationMessage;
  }
  
  /**
   * Audio and video mute are always set together.
   */
  public void setMute(boolean shouldMute) {
    if (shouldMute) {
      setProperty("com.ibm.telephony.conferencing.property.Muted", "com.ibm.telephony.conferencing.Muted.Muted");
      setProperty("com.ibm.telephony.conferencing.property.MutedVideo", "com.ibm.telephony.conferencing.Muted.Muted");
    } else {
      setProperty("com.ibm.telephony.conferencing.property.Muted", "com.ibm.telephony.conferencing.property.Muted.UnMuted");
      setProperty("com.ibm.telephony.conferencing.property.MutedVideo", "com.ibm.telephony.conferencing.property.Muted.UnMuted");
    }
  }
  
  /**
   * Sets the property on the conference. If the property name lacks the conferencing property prefix then it is mapped to an internal name
   * @param name the name of the property to set
   * @param value the new value of the property
   * @return the old value of the property or null if there was no property with that name
   */
  public Object setProperty(String name, String value) {
    String myName = "setProperty";
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, NLS.bind(LogMessages.Call_33, new Object[] {getId(), name, value})); }
    String oldValue = null;
    if (value != null) {
      if (!name.startsWith("com.ibm.telephony.conferencing.property.")) name = mapPropertyName(name);
      if (oldValue == null) {
        oldValue = getProperty(name);
      }
      conferenceController.setConferenceProperty(name, value, "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType"); 
    } 
    return oldValue;
  }

  /**
   * @return the encryptionKey
   */
  public String getEncryptionKey() {
    return encryptionKey;
  }
  
  /**
   * Maps the given name to an internal name if it is one of the known short names
   * @param name the name to be mapped
   * @return the mapped name or the given name if it is not one of the known short names
   */
  protected String mapPropertyName(String name) {
    String myName = "mapPropertyName";
    String result = name;
    if (name.equals("AutoMute")) {
      result = "com.ibm.telephony.conferencing.property.AutoMute";
    } else if (name.equals("MuteLock")) {
      result = "com.ibm.telephony.conferencing.property.MuteLocked";
    }
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Mapped result for "+name+" is "+result); }
    return result;
  }

  
}
