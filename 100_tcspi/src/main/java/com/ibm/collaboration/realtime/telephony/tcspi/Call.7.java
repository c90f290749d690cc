package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateFailedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateSuccessMessage;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMProvisioningManager;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * A Call is itself a Properties; setCustomProperties copies unknown setup properties onto it. The
 * setup properties read by createConferenceDocument live in the separate properties field.
 */
public class Call extends java.util.Properties implements Capability{
	
	/**
     * The EOL character(s) to use for this platform.
     */
    private static final String s_nl = System.getProperty("line.separator");
	private static final Logger logger = Logger.getLogger(Call.class.getPackage().getName());
    private static final String CNAME = Call.class.getName();   
	
    /**
     * This fixed-size list is used whenever callCapabilities is null.
     */
    public static final java.util.List<String> IMPLICIT_CAPABILITIES = Arrays.asList(new String[] {
    	"conferenceCall",
    	"connectIncomingCall",
    	"getCallProperty",
    	"getParticipantProperty",
    	"getParticipantVolume",
    	"leaveCall",
    	"setCallProperty",
    	"setModerator",
    	"setParticipantProperty",
    	"telephony"
    });
    
    /**
     * Transient fields are left out when a Call, as a Properties, is serialized.
     */
    private transient ConferenceController conferenceController;
	private String id;
	private String moderatorId;         // ID of the moderator
	private String localUserId;
	
	// Key = Participant's (in-world) ID (String) 
	// Value = Participant (MVC model object) 
	private final Map participantsById = new HashMap();
	
    /** Holds whether a participant is a "computer/robot" */
	// This is used when a user leaves to determine if the user's connection
	// property should be set to "Disconnected" or not.
	// 
	// Key = Participant's (in-world) ID (String) 
	// Value = Boolean
	private final Map<String, Boolean> participantIsComputer =
			new HashMap<String, Boolean>();
    private String conferenceDocumentText;
    
    private Properties properties; // Contains all of the
                                                        // call properties
    private final List initialAddresses = new ArrayList();
    private transient CreateMessageHandlerAdapter messageAdapter = null;
    private transient CreateMessageHandler messageHandler = null;
    private transient TCSPICallServiceProvider service;
    private List<String> callCapabilities = null;
    private final String communityId;
    private boolean joinFromStartCall = false;
    private VMProvisioningManager vmManager = null;
    
    /**
     * The list of participant properties that should be cached until the call
     * is started.
     */
    public static final List<String> cachedUntilCallStartedPropertyNames =
        Arrays.asList(new String [] {
        		"com.ibm.telephony.conferencing.property.VoiceLevel",
                "com.ibm.telephony.conferencing.property.Silenced",
                "com.ibm.telephony.conferencing.property.SilencedVideo"
        });

    private static List knownPropertyNames;
    private String serviceProviderId = null;
    private String promoteServiceProviderId = null;
    /**
     * Serializes synthetic Connection changes from processParticipantLeft.
     */
    private Object lockProcessParticipantProperty = new Object();
	/**
	 * Whether the conference being joined is a SIP conference.
	 */
	private boolean sipConference = false;
	private boolean joinFromJoinConf = false;
	
	private List<String> moderatorIDs = new ArrayList<String>();
	private List<UsersInPlace> listOfUsersInPlace = new ArrayList<UsersInPlace>();
	private boolean isRoomOwner =false;
	
	
	
		
	
    /**
     * handler for a participant entering a conference
     *
     * @param participantId
     * @param displayName
     */
    protected void processParticipantEntered(String participantId, String displayName) {
    	if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, NLS.bind(LogMessages.Call_50, participantId, displayName));
        }
        
        // Entering registers the participant through getParticipant, which rejects a null or blank
        // ID before any event is sent.
        getParticipant(participantId).setProperty("com.ibm.telephony.conferencing.property.DisplayName",displayName);
        
        ParticipantAddedEvent event = (ParticipantAddedEvent)
            CallEventFactory.getInstance().
                createParticipantAddedEvent();
        
        event.setEventType("participantAdded");
        event.setParticipantId(participantId);
        event.setCommunityId(communityId);
        event.setDisplayName(displayName);
        dispatchEvent(event);
        
        // The moderator event follows participantAdded, so listeners see the participant before
        // its moderator role.
        if (moderatorId != null && moderatorId.equals(participantId)) {
            moderatorAdded(participantId, displayName);
        }
        
        // Users in the place are tracked only when the call was joined neither through joinConf
        // nor through startCall. processParticipantLeft applies the same condition.
        if(!joinFromJoinConf && !joinFromStartCall){
	        // The local user is never tracked, and the ID match ignores case. localUserId must be
	        // set before any participant enters.
	        if(!this.localUserId.equalsIgnoreCase(participantId)){
	        	UsersInPlace usersInPlace =	new UsersInPlace(participantId, displayName);
		        if(!listOfUsersInPlace.contains(usersInPlace)){
		        	listOfUsersInPlace.add(usersInPlace);
		        }
	        }       
        }
    }

    /**
     * Handler for a participant leaving a call
     * 
     * @param participantId
     */
    protected void processParticipantLeft(String participantId) {
    	
    	if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CNAME, "processParticipantLeft", LogMessages.Call_52+participantId);
        }
    	
    	// An external participant gets a disconnected event dispatched
    	if (conferenceController.isUserExternal(participantId)) {
        	CallEvent event =  CallEventFactory.getInstance().createCallEvent();
        	event.setEventType("participantDisconnected");
        	event.setParticipantId(participantId);
        	dispatchEvent(event);
        	
        } else {
        	
        	// Check the cached value to find out whether the participant
        	// being removed was a user or computer
        	Boolean isComputer;
        	// participantIsComputer is read and written under its own monitor.
        	synchronized(participantIsComputer) {
        		isComputer = participantIsComputer.get(participantId);
        	} 
        	
        	if (logger.isLoggable(Level.FINER)) {
        		logger.logp(Level.FINER, CNAME, "processParticipantLeft", 
        				"Cached EndpointIsComputer for " + participantId 
        				+ " is " + isComputer);
        	}
        	
        	// If the cached value is true, and this same participant
        	// object does not already have a disconnected connection
        	// property, then set it now.
        	
        	if (isComputer != null && isComputer) {
        		
        		// This creates the participant if it is unknown.
        		Participant participant = getParticipant(participantId); 
        		
        		if(participant != null) {
        			String conn = participant.getProperty("com.ibm.telephony.conferencing.property.Connection");
        			boolean alreadyDisconnected = 
        					conn != null && conn.equals(
        							"com.ibm.telephony.conferencing.property.Connection.Disconnected");
        			
        			
        			// If the Disconnected value is already present, the synthetic change is
        			// skipped, so it is not processed twice for one departure.
        			if (!alreadyDisconnected) {
	        			if (logger.isLoggable(Level.FINE)) {
	                	logger.logp(Level.FINE, CNAME, "processParticipantLeft", 
	                				"Treating participantLeft for " + participantId 
	                				+ " as disconnected property because user left " +
	                			    "place and was using Computer endpoint");
	                	}
	        			
	        			// Keep this property change from interleaving with a
	        			// processParticipantPropertyChanged call for another user
	        			synchronized(lockProcessParticipantProperty) {
				        	// Treat it as if a disconnected connection
				        	// property was received for this participant
				        	processParticipantPropertyChanged(
				        			participantId,
				        			"com.ibm.telephony.conferencing.property.Connection",
				        			"com.ibm.telephony.conferencing.property.Connection.Disconnected");
	        			}
        			}
        		}
        		
        	}
        	
        }
        // Mark a user tracked in the place as no longer connected
     	if (!joinFromJoinConf && !joinFromStartCall){
     		// The display name is null here because equals only compares participant IDs.
     		UsersInPlace usersInPlace =	new UsersInPlace(participantId, null);
     		if(listOfUsersInPlace.contains(usersInPlace)){
     			setUserConnected(usersInPlace.getParticipantID(), false);
     		}     		
     	}    	        
    }

    /**
     * Handler for cached properties waiting for the call to start. The
     * properties listed in cachedUntilCallStartedPropertyNames were cached,
     * waiting for the call to start. Now that the call started, process them.
     */
    protected void processCachedPropertiesWaitingForCallStart() {

    	// Get our player ID
    	Participant localPlayer = getParticipant(localUserId);
    	
    	if (localPlayer != null) {
    		// For each known cached property, check if it exists in
    		// our localUserId participant. If it does, process it.
    		for(String propertyName :cachedUntilCallStartedPropertyNames) {
    			// Only properties that actually hold a value are replayed.
    			String propertyValue = localPlayer.getProperty(propertyName);
    			if (propertyValue != null) {
    				if (logger.isLoggable(Level.FINER)) {
    					logger.logp(Level.FINER, CNAME, "processCachedPropertiesWaitingForCallStart", 
        				"Call started, processing cached property "+
    					  propertyName + "="+propertyValue);
    				}
    				// Cached values are replayed through the same handler as live property
    				// changes.
    				processParticipantPropertyChanged(
    						localUserId,
    						propertyName,
    						propertyValue);
    			}
    		}
    	}
    }
    
    /**
     * Handler for a moderator being added to a call.
     * 
     * @param participantId
     * @param displayName
     */
    protected void moderatorAdded(String participantId, String displayName) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.Call_53+participantId);
        }
        
        ParticipantAddedEvent event = (ParticipantAddedEvent)
            CallEventFactory.getInstance().
                createParticipantAddedEvent();

        event.setEventType("participantModeratorAdded");
        event.setParticipantId(participantId);
        event.setCommunityId(communityId);
        event.setDisplayName(displayName);
        event.setIsModerator(true);
        dispatchEvent(event);
        // moderatorIDs holds each ID at most once. isModerator(String) reads this list.
        if(!moderatorIDs.contains(participantId)){
        	moderatorIDs.add(participantId);
        }
        
    }
    
    /**
     * Check an address against the list of known addresses
     * 
     * @param address the address to check
     * @return true if address in list; false otherwise
     */
    private synchronized boolean participantAlreadyAdded(Address address) {
        int numAddresses = initialAddresses.size();
        boolean found = false;
        for (int x=0;!found && x<numAddresses;x++) {
            // A match needs both the participant ID and the address URI to be equal.
            if (((Address)initialAddresses.get(x)).getParticipantId().equals(address.getParticipantId()) &&
            	((Address)initialAddresses.get(x)).getAddressUri().equals(address.getAddressUri())) {
                found = true;
            }
        }
        return found;
    }
    
    /** Find a participant by (in-world) participant ID, creating it if missing */
    protected synchronized Participant getParticipant(String participantId) {
    	// null, empty and whitespace-only IDs are handed to ExceptionThrower as an
    	// invalid-parameter error before the map is touched.
    	validateParticipantId(participantId);
    	         
		// Lookups create and store a participant for any unknown valid ID. This includes the is*
		// test methods, so querying an ID adds it to participantsById.
		Participant participant = (Participant) participantsById.get(participantId);
		if (participant == null) {
			participant = new Participant();
			participantsById.put(participantId,participant);
		}
		return participant;		
	}
    
    private void validateParticipantId(String participantId){
    	if (participantId == null || participantId.trim().length() == 0) {
    		ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_event_participant_id));
    	}
    }    
    
    /**
     * Dispatch an event
     * 
     * @param event the event to dispatch
     */
    protected void dispatchEvent (CallEvent event) {
    	// Events with a null or "unknown" type are dropped before any call ID is stamped.
    	// Logger.throwing records them at FINER.
    	if (event.getEventType() == null ||
    		  event.getEventType().equals("unknown")) {
    		if (logger.isLoggable(Level.FINE)) {
        		logger.fine(LogMessages.ignoringUnknownEventType);
        	}
        	logger.throwing(CNAME, "dispatchEvent", 
            		new Throwable(LogMessages.ignoringUnknownEventType+':'+event.getEventType()));           		
        	return;  
        }
        // This overwrites any call ID the caller set on the event.
        event.setCallId(getId());
        service.dispatchEvent(event);
    }
    
    /**
     * Get document text.
     * 
     * @return document text
     */
    protected String getConferenceDocumentText() {
		 // The template is read once and then cached for the life of this Call.
		 if (conferenceDocumentText == null) {

		      // Conference.template is looked up beside this class. getResourceAsStream returns
		      // null when it is not found.
		      BufferedReader fr = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("Conference.template")));

		      StringBuffer result = new StringBuffer();
		      
		      try {
		    	  String line = fr.readLine();
		    	  while (line != null) {
		    		  result.append(line);
		    		  // Every line, including the last, gets the platform line separator.
		    		  result.append(s_nl);
		    		  line = fr.readLine();
		    	  }
		      }
		      catch (IOException e) {
		    	  if (logger.isLoggable(Level.SEVERE)) {
      				logger.log(Level.SEVERE, LogMessages.Call_55, e);
      			 }
		    	  
		      } finally {
		    	  try {
		    		  fr.close();
		    	  } catch (IOException e1) {
		    		  logger.log(Level.WARNING, e1.getMessage(),  e1);
		    	  }
		      }
		      

		      // After an IOException, whatever text was read before the failure is cached and
		      // never reread.
		      conferenceDocumentText = result.toString();
		 }
		 return conferenceDocumentText;
	}
    
    /**
     * Get a call id
     * 
     * @return a new call ID
     */
    protected String createCallId(String providerId) {
        // For example, provider "p1", hashCode 4660 and time 1000 give "p1:4660:1000". IDs are
        // distinct only per instance per millisecond.
        return providerId + ":" + hashCode() + ":" + System.currentTimeMillis();
    }
    

    
    /**
     * Creates the conference document based on the                
     * properties collected for the call.             
     * 
     * @return conference doc
     */                          
    protected String createConferenceDocument() {
    	return createConferenceDocument(null);
    }
    
    /**
     * Creates the conference document based on the                
     * properties collected for the call. A non-null overrideProviderId
     * replaces the call's service provider id, which is then passed on
     * as the promoted service provider id.
     * 
     * @return conference doc
     */                          
    protected String createConferenceDocument(String overrideProviderId) {
    	String mediaServerId = "";
    	String mediaServerPassword   = "";
    	String callId    = "";
    	String accessId   = "";
    	String mediaServerCallFlow = "";
    	String mediaServerApp = "";
    	// This local shadows the serviceProviderId field. The field, which
    	// usingExternalServiceProvider reads, is not changed here.
    	String serviceProviderId = "";
    	String meetingRoomId = "";
    	// Counts are passed as Strings so MessageFormat inserts them verbatim. A number argument
    	// would be locale-formatted; for example, 2147483647 becomes 2,147,483,647.
    	String expectedConferenceUsers = Integer.toString(initialAddresses.size());
    	// Integer.MAX_VALUE serves as the maximum unless MaximumConferenceUsers is set.
    	String maximumConferenceUsers = Integer.toString(Integer.MAX_VALUE);
    	String promote_serviceProviderId = ""; 
    	String meeting_room_name = Messages.default_conference_document_title;
    	String provider_data = "";
        String encryptionKey = "";
	
    	if(properties.getProperty("MeetingRoomName") !=null){
    	
    		String meetingName =  properties.getProperty("MeetingRoomName");
    		// Only the room name is wrapped in CDATA; every other value is inserted into the
    		// template as is.
    		meeting_room_name ="<![CDATA["+ meetingName+"]]>";
    	}
    	
		if (properties.getProperty("ServiceLocation") != null) {
			mediaServerId = properties
					.getProperty("ServiceLocation");
		}
		if (properties.getProperty("Passcode") != null) {
			mediaServerPassword = properties
					.getProperty("Passcode");
		}

		  if (properties.getProperty("ConferenceOption1") != null) {
			callId =   properties.getProperty("ConferenceOption1");
		 }
		  
		  if (properties.getProperty("ConferenceOption2") != null) {
				accessId =   properties.getProperty("ConferenceOption2");
			 }
		  
		  if (properties.getProperty("ConferenceOption3") != null) {
				mediaServerCallFlow =   properties.getProperty("ConferenceOption3");
			 }
		  
		  if (properties.getProperty("ConferenceOption4") != null) {
			  mediaServerApp =   properties.getProperty("ConferenceOption4");
			}	
				
		  if (properties.getProperty("ExpectedConferenceUsers") != null) {
			  expectedConferenceUsers = properties.getProperty("ExpectedConferenceUsers");
			}
		  
		  if (properties.getProperty("MaximumConferenceUsers") != null) {
			  maximumConferenceUsers = properties.getProperty("MaximumConferenceUsers");
			}
		  
		  if (properties.getProperty("MeetingRoomId") != null) {
			  meetingRoomId = properties.getProperty("MeetingRoomId");
			}
		  
		  // The field is reset on every call. A promoted ID from an earlier document therefore
		  // never survives unless the override branch below sets it again.
		  promoteServiceProviderId = null;
			if (properties.getProperty("ServiceProviderId") != null) {
				serviceProviderId = properties.getProperty("ServiceProviderId");

				// An override applies only when a ServiceProviderId property exists and
				// MeetingRoomId is not "*". For example, ServiceProviderId=A with override B gives
				// serviceProviderId=B and promote=A. With "*", A is kept and promote stays empty.
				if (overrideProviderId != null) {
					if (meetingRoomId.equals("*")) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Ignoring promoteServiceProviderId="
									+ promote_serviceProviderId + " and using serviceProviderId="
									+ serviceProviderId);
						}
					} else {
						promote_serviceProviderId = serviceProviderId;
						serviceProviderId = overrideProviderId;
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Using serviceProviderId="
									+ serviceProviderId + " with promoteServiceProviderId="
									+ promote_serviceProviderId + " for call "
									+ getId());
						}
						promoteServiceProviderId = promote_serviceProviderId;
					}
				}
			}
		  
		  if(properties
					.getProperty("EncryptionKey")!=null){
		  encryptionKey = properties
					.getProperty("EncryptionKey");
		  }
		  
		  String community = properties.getProperty("communityId");
		  
		  // vmManager must be set before a document is built. community is null when no
		  // communityId property exists.
		  String serviceLoc = vmManager.getCommunityHostName(community);
		  
		  // Internal service providers need an available VM room
		  if (service.isInternalServiceProviderId(serviceProviderId))
		  {
			  // meetingRoomId is never null here, since it defaults to "". With no room ID, the
			  // preferred VM room for the host is used. The community default is used when there
			  // is no preferred room or it is unavailable.
			  if(meetingRoomId == null || meetingRoomId.equals("")){
				callId = vmManager.getPreferredVMRoom(serviceLoc);			 
				if(callId == null || callId.equals("")){
					callId = vmManager.getDefaultRoomOnCommunity(community);
				}
				else {
					if(!vmManager.isRoomAvailable(community, callId)){
						callId = vmManager.getDefaultRoomOnCommunity(community);
					}	
				}
				
			  }
			  else if(meetingRoomId !=null && !meetingRoomId.equals("")
					  && isRoomOwner && !vmManager.isRoomAvailable(community, callId)){
				  // For a room owner with a named room, availability is checked on callId, which
				  // comes from ConferenceOption1 or is empty. The community default replaces it
				  // when that room is unavailable.
				  callId = vmManager.getDefaultRoomOnCommunity(community);
			  }
		  }
		  
		  if (properties.getProperty("ProviderData") != null) {
			  provider_data = properties.getProperty("ProviderData");
			} 
		 
    	// The array order fixes the template placeholders: {0} room name, {1} moderatorId, {2}
    	// ServiceLocation, {3} Passcode, {4} callId, {5} accessId, {6} call flow, {7} app, {8}
    	// expected users, {9} maximum users, {10} serviceLoc, {11} serviceProviderId, {12}
    	// MeetingRoomId, {13} promoted provider, {14} getId(), {15} ProviderData, {16}
    	// EncryptionKey. A missing moderatorId is rendered as the text "null".
    	Object[] args =  {meeting_room_name,properties.getProperty("moderatorId"),mediaServerId, mediaServerPassword,callId,accessId,mediaServerCallFlow,mediaServerApp,expectedConferenceUsers,maximumConferenceUsers,serviceLoc,serviceProviderId,
    					  meetingRoomId,promote_serviceProviderId, getId(),provider_data,encryptionKey};                
    						    
    		
    	// MessageFormat treats single quotes in the template as quoting. A literal apostrophe in
    	// Conference.template must be written as two.
    	String confDoc = MessageFormat.format(getConferenceDocumentText(), args);
    	// The document holds the passcode and encryption key, so its content is not logged
    	logger.info("confDoc created for call "+getId());
    	return confDoc;
    }
    
  /* ********************* Participant TEST methods ************************* */
    
    /**
     * Is a participant connected
     * 
     * @param participantId participant to check
     * @return true if connected, false otherwise
     */
    public boolean isConnected(String participantId) {
		boolean ret = false;
		Participant aParticipant = getParticipant(participantId);
		// Only the exact Connected constant counts. Any other value, or none, gives false.
		if (aParticipant.getProperty("com.ibm.telephony.conferencing.property.Connection") != null 
				&& aParticipant
				.getProperty("com.ibm.telephony.conferencing.property.Connection").equals(
						"com.ibm.telephony.conferencing.property.Connection.Connected"))
			ret = true;
		return ret;
	}
    
    /**
     * Is a participant's video connected
     * 
     * @param participantId participant to check
     * @return true if video connected, false otherwise
     */
    protected boolean isVideoConnected(String participantId) {
		boolean ret = false;
		Participant aParticipant = getParticipant(participantId);
		
		if (aParticipant.getProperty("com.ibm.telephony.conferencing.property.ConnectionVideo") != null 
				&& aParticipant
					.getProperty("com.ibm.telephony.conferencing.property.ConnectionVideo").
						equals("com.ibm.telephony.conferencing.property.Connection.Connected"))
			ret = true;
		return ret;
	}

    /**
     * Is a participant self-muted
     * 
     * @param participantId participant to check
     * @return true if self-muted, false otherwise
     */
    protected boolean isParticipantSelfMuted(String participantId) {
		// Putting the constant first makes a missing property yield false.
		return "com.ibm.telephony.conferencing.property.Muted.SelfMuted".equals(getParticipant(
				participantId).getProperty("com.ibm.telephony.conferencing.property.Muted"));
	}
    
    /**
     * Is a participant's video self-muted
     * 
     * @param participantId participant to check
     * @return true if video self-muted, false otherwise
     */
    protected boolean isParticipantSelfMutedVideo(String participantId) {
		return "com.ibm.telephony.conferencing.property.Muted.SelfMuted".equals(getParticipant(
				participantId).getProperty("com.ibm.telephony.conferencing.property.MutedVideo"));
	}
    
    
    /**
     * Is a participant connecting
     * 
     * @param participantId participant to check
     * @return true if connecting, false otherwise
     */
    protected boolean isConnecting(String participantId) {
		boolean ret = false;
		Participant aParticipant = getParticipant(participantId);
		if (aParticipant.getProperty("com.ibm.telephony.conferencing.property.Connection") != null 
				&& aParticipant
				.getProperty("com.ibm.telephony.conferencing.property.Connection").equals(
						"com.ibm.telephony.conferencing.property.Connection.Connecting"))
			ret = true;
		return ret;
	}
    
    
    /**
     * Is a participant disconnected
     * 
     * @param participantId participant to check
     * @return true if disconnected, false otherwise
     */
    protected boolean isParticipantDisconnected(String participantId) {
		boolean ret = false;
		Participant aParticipant = getParticipant(participantId);
		if (aParticipant.getProperty("com.ibm.telephony.conferencing.property.Connection") != null 
				&& aParticipant
				.getProperty("com.ibm.telephony.conferencing.property.Connection").equals(
						"com.ibm.telephony.conferencing.property.Connection.Disconnected"))
			ret = true;
		return ret;
	}
    
    /**
     * Is a participant paused 
     * 
     * @param participantId participant to check
     * @return true if paused, false otherwise
     */
    protected boolean isParticipantPaused(String participantId) {
    	boolean ret = false;
    	String value = getParticipant(
    			participantId).getProperty("com.ibm.telephony.conferencing.property.Pause");
    	if (value != null) {
    		ret = "com.ibm.telephony.conferencing.property.Pause.Paused".equals(value);
    	}
    	return ret;
    }
    
    /**
     * Is the user the moderator
     * 
     * @return true if moderator, false otherwise
     */
    protected boolean isModerator() {
         boolean ret = false;
        
        // This checks the single moderatorId against the local user. isModerator(String) uses
        // moderatorIDs instead, and the two can disagree.
        if (moderatorId != null && moderatorId.equals(this.localUserId)) {
            ret = true;
        }
        
         return ret;
    }
    
    public boolean isModerator (String participantId) {
   	 if(moderatorIDs.contains(participantId))
   	 {
   		return true;
   	 }
   	 
   	 return false;
     }

     /**
      * Returns whether the call is SIP conference or not.
      * @return sipConference
      */    
    public boolean isSIPConference (){
   	 return sipConference;
     }


 	public boolean isCapabilitySupported (String capability) {
 		boolean supported = false;

 		// A null list means the implicit set applies. A non-null empty list means no capability is
 		// supported.
 		if (callCapabilities == null) {
 			supported = Call.IMPLICIT_CAPABILITIES.contains(capability);
 		} else {
 			supported = callCapabilities.contains(capability);
 		}
 		return supported;
 	}


 	public Set<String> getSupportedCapabilities () {
 		// Callers get a new set, so changing it does not affect this call.
 		Set<String> result = new HashSet<String>();

 		if (callCapabilities == null) {
 			result.addAll(Call.IMPLICIT_CAPABILITIES);
 		} else {
 			result.addAll(callCapabilities);
 		}

 		return result;
 	}
 	
 	public boolean usingExternalServiceProvider() {
 		// A null provider ID counts as internal. This reads the field, not the local value built
 		// in createConferenceDocument.
 		boolean isExternal = false;
 		
 		// Providers outside the com.ibm.mediaserver. namespace are external
 		if (serviceProviderId != null && !serviceProviderId.startsWith("com.ibm.mediaserver.")) {
 			isExternal = true;
 		}
 		
 		return isExternal;
 	}
      
     
     public Map getParticipantsById() {
 		// This returns the live map, not a copy. getParticipant reads and adds entries while
 		// synchronized on this Call.
 		return participantsById;
 	}
 	
 	private void generateParticipantEvent(String participantValue, String eventType) {
 		CallEvent callEvent =  CallEventFactory.getInstance().createCallEvent();
    	callEvent.setEventType(eventType);
    	callEvent.setParticipantId(participantValue);
    	dispatchEvent(callEvent);
 	}
	
	/**
	 * Any properties that are not used internally or known to conference controller are 
	 * considered custom properties and are then set on the call.
	 */
	private boolean setCustomProperties() {
		boolean bCustomProperties = false; //Let us know if there are custom props;
		// knownPropertyNames must be populated before this runs.
		Iterator props = properties.entrySet().iterator();
		while (props.hasNext()) {
			Map.Entry entry = (Map.Entry) props.next();
			String key = (String)entry.getKey();
			if (!knownPropertyNames.contains(key)) {
				// non-internal/known property
				Object value = entry.getValue();
				if (value instanceof String) {
					// setProperty stores on this Call itself. Non-String values are skipped and
					// only logged at FINER. The method returns true if at least one property was
					// copied.
					setProperty(key, (String)entry.getValue());
					bCustomProperties = true; //We found a custom property, setting.
				} else if (logger.isLoggable(Level.FINER)) {
					String message = NLS.bind(LogMessages.non_string_custom_property, key, value);
					logger.finer(message);
				}
			}
		}
		return bCustomProperties;
	}

    /* *******************Event handler classes************ */
    
    static class CreateMessageHandlerAdapter extends MessageHandlerAdapter {

        //----------------------------------------------------------------------
        //                           C o n s t r u c t o r s
        //----------------------------------------------------------------------
        public CreateMessageHandlerAdapter(CreateMessageHandler handler) {
          super(handler);
          // The adapter starts receiving messages as soon as it is constructed, and deregister()
          // stops it.
          registerEvents();
        }

        //----------------------------------------------------------------------
        //                          PUBLIC  m e t h o d s
        //----------------------------------------------------------------------
        public void deregister() {
            deRegisterEvents();
        }
    }
    
   class CreateMessageHandler extends DefaultMessageHandler {
    
	  public void handleMessage(ManyToManyCreateFailedMessage message) {
          	String messagePlaceId = message.getPlaceId();
          
          	if (messagePlaceId != null) {
          		// Messages for other places are ignored, and the handler stays registered until
          		// its own place replies.
          		if(messagePlaceId.equals(getId())) {
          			// Deregistering first means a failure is reported at most once. The fields are
          			// cleared afterwards, so each handler serves one create request.
          			messageAdapter.deregister();
          			logger.logp(Level.SEVERE, CNAME+".CreateMessageHandler", 
          					"handleMessage", NLS.
          					bind(LogMessages.place_create_failed,getId()));

          			ServiceErrorEvent eventSE = (ServiceErrorEvent) CallEventFactory.
          					getInstance().createServiceErrorEvent();
          			eventSE.setCallId(id);
          			eventSE.setErrorCode("com.ibm.telephony.conferencing.error.StartConferenceControlFailure");
          			eventSE.setSeverity("severe");
          			dispatchEvent(eventSE);       				    	

          			messageHandler = null;
          			messageAdapter = null;
          		}
          	}
      }
      
      public void handleMessage(ManyToManyCreateSuccessMessage message) {
        String messagePlaceId = message.getPlaceId();
        
        if (messagePlaceId != null) {
        	if(messagePlaceId.equals(getId())) {
        		// Joining happens only after the place exists, and the adapter is deregistered
        		// first.
        		messageAdapter.deregister(); 		

        		// The place exists now, so join the conference
    			conferenceController.joinConference(getId()); 
        		
        		
        		messageHandler = null;
        		messageAdapter = null;
        	}
        }
      }

      //----------------------------------------------------------------------
      //                     D e f a u l t  M e s s a g e  M e t h o d s
      //----------------------------------------------------------------------
      public void handleDefaultMessage(com.ibm.collaboration.realtime.messages.Message message) {
      }
  } 
   
   /**
    * Class to track which users are in the place.
    *
    */
   class UsersInPlace{
	   
	   private String participantID;
	   private String displayName;
	   private boolean isConnected;
	   
	   public UsersInPlace(String participantID, String displayName){
		   this.participantID = participantID;
		   this.displayName = displayName;
	   }
	   
	   
		public String getParticipantID() {
			return participantID;
		}
		public void setParticipantID(String participantID) {
			this.participantID = participantID;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		
		/**
		 * Compare for only the user ID's
		 */
		@Override
		public boolean equals(Object object){
			// Equality uses the participant ID only, so the lookup key built with a null display
			// name in processParticipantLeft matches the stored entry. This is also why contains()
			// in processParticipantEntered stops the same ID from being listed twice under another
			// display name.
			return this.getParticipantID().equals(((UsersInPlace)object).getParticipantID());
		}


		public boolean isConnected() {
			return isConnected;
		}


		public void setConnected(boolean isConnected) {
			this.isConnected = isConnected;
		}   
   }
}
