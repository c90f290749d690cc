package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.PropertyNames;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.exception.InvalidOperationException;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.lotus.sametime.core.comparch.STSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * The Call class represents a calling operation. You invoke instances to initiate
 * the call, join the call, and participate in a call. 
 * A call is conferencing endpoint; it supports capabilities for establishing a call, 
 * adding and removing participants, and changing the media state of the local participant.
 * <p>Note: to provide a custom call implementation, extend the 
 * com.ibm.collaboration.realtime.telephony.tcspi.Call class.</p>
 */
public class Call extends Properties implements Capability {
	/**
	 * This object is itself the local copy of the call's properties. setProperty only sends a
	 * request, and the table is filled from conference property changes.
	 */
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(Call.class
			.getPackage().getName());
	private static final String TELEPHONE_URI_PREFIX = "tel:"; //$NON-NLS-1$
	private static final String REQUEST_FAILURE_PROPERTIES = "com.ibm.collaboration.realtime.telephony.tcspi.strings.RequestFailures"; //$NON-NLS-1$

	public static final String CONFERENCE_DOCUMENT = "com.ibm.telephony.conferencing.property.ConferenceDocument"; //$NON-NLS-1$
	public static final String AVAILABLE_PROPERTY = "com.ibm.telephony.conferencing.property.Available"; //$NON-NLS-1$
	public static final String CALL_ENDED_PROPERTY = "com.ibm.telephony.conferencing.property.CallEnded"; //$NON-NLS-1$
	public static final String APPLICATION_PUBLIC_PROPERTY_TYPE = "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType"; //$NON-NLS-1$
	public static final String DEFAULT_DIAL_MODE = "com.ibm.telephony.conferencing.dialmode.Default"; //$NON-NLS-1$
	public static final String PROMPT_DIAL_MODE = "com.ibm.telephony.conferencing.dialmode.Prompt"; //$NON-NLS-1$
	public static final String ROLE_PROPERTY = "com.ibm.telephony.conferencing.property.Role"; //$NON-NLS-1$
	public static final String MODERATOR_USER_ROLE = "com.ibm.telephony.conferencing.property.ModeratorUserRole"; //$NON-NLS-1$
	public static final String PARTICIPANT_USER_ROLE = "com.ibm.telephony.conferencing.property.ParticipantUserRole"; //$NON-NLS-1$
	public static final String LISTEN_ONLY_USER_ROLE = "com.ibm.telephony.conferencing.property.ListenOnlyUserRole"; //$NON-NLS-1$
	public static final String VOICE_LEVEL_PROPERTY = "com.ibm.telephony.conferencing.property.VoiceLevel"; //$NON-NLS-1$
	public static final String PARTICIPANT_SILENCED_PROPERTY = "com.ibm.telephony.conferencing.property.Silenced"; //$NON-NLS-1$
	public static final String PARTICIPANT_UNSILENCED = "com.ibm.telephony.conferencing.property.Muted.Unsilenced"; //$NON-NLS-1$
	public static final String PARTICIPANT_SILENCED = "com.ibm.telephony.conferencing.property.Muted.Silenced"; //$NON-NLS-1$
	public static final String PARTICIPANT_MUTED_PROPERTY = "com.ibm.telephony.conferencing.property.Muted"; //$NON-NLS-1$
	public static final String PARTICIPANT_UNMUTED = "com.ibm.telephony.conferencing.property.Muted.UnMuted"; //$NON-NLS-1$
	public static final String PARTICIPANT_SELF_MUTED = "com.ibm.telephony.conferencing.property.Muted.SelfMuted"; //$NON-NLS-1$
	public static final String CONNECTION_PROPERTY = "com.ibm.telephony.conferencing.property.Connection"; //$NON-NLS-1$
	public static final String DISCONNECTED = "com.ibm.telephony.conferencing.property.Connection.Disconnected"; //$NON-NLS-1$
	public static final String CONNECTING = "com.ibm.telephony.conferencing.property.Connection.Connecting"; //$NON-NLS-1$
	public static final String CONNECTED = "com.ibm.telephony.conferencing.property.Connection.Connected"; //$NON-NLS-1$
	/**
	 * Call muting and participant muting use the same key string. They are told apart only by
	 * arriving as a conference or a user property change. PARTICIPANT_UNMUTED and CALL_UNMUTED are
	 * also equal.
	 */
	public static final String CALL_MUTED_PROPERTY = "com.ibm.telephony.conferencing.property.Muted"; //$NON-NLS-1$
	public static final String CALL_UNMUTED = "com.ibm.telephony.conferencing.property.Muted.UnMuted"; //$NON-NLS-1$
	public static final String CALL_SILENCED = "com.ibm.telephony.conferencing.Muted.Silenced"; //$NON-NLS-1$
	public static final String CALL_MUTED = "com.ibm.telephony.conferencing.Muted.Muted"; //$NON-NLS-1$
	public static final String CALL_LOCKED_PROPERTY = "com.ibm.telephony.conferencing.property.Locked"; //$NON-NLS-1$
	public static final String TALKING_PROPERTY = "com.ibm.telephony.conferencing.property.Talking"; //$NON-NLS-1$
	public static final String TOLLFREE_DIAL_STATIC_PROPERTY = "com.ibm.telephony.conferencing.property.TollFreeDialStatic"; //$NON-NLS-1$
	public static final String TOLL_DIAL_STATIC_PROPERTY = "com.ibm.telephony.conferencing.property.TollDialStatic"; //$NON-NLS-1$
	public static final String AUX_DIAL_STATIC_PROPERTY = "com.ibm.telephony.conferencing.property.AuxDialStatic"; //$NON-NLS-1$
	public static final String PASSCODE_STATIC_PROPERTY = "com.ibm.telephony.conferencing.property.Passcode"; //$NON-NLS-1$
	public static final String MAXIMUM_USERS_PROPERTY = "com.ibm.telephony.conferencing.property.MaximumConferenceUsers"; //$NON-NLS-1$
	
	/**
	 * Implicit capabilities which are not declared in the conference document.
	 */
	public static final List IMPLICIT_CAPABILITIES =
		Arrays.asList(new String [] {
			"conferenceCall",
			"connectIncomingCall",
			"getCallProperty",
			"getParticipantProperty",
			"getParticipantVolume",
			"leaveCall",
			"setCallProperty",
			"setModerator",
			"setParticipantProperty"
			}
		);
	/**
	 * identifier for the timeout before timer used to detect when a caller has disconnected from the call
	 */
    private final static String CALLER_UI_DISCONNECT_TIMEOUT = "timeoutUICallerDisconnect"; 

	private final ConferenceController conferenceController;
	private final ConferenceControllerListener conferenceControllerListener;
	private final String id;
	private final String moderatorId;
	private final String localUserId;
	/**
	 * Entries are created lazily by getParticipant and are never removed here.
	 */
	private final Map participantsById = new HashMap();
	private String conferenceDocumentText;
	/**
	 * These are the creation-time properties, kept separate from this object's own table. They are
	 * read for the start parameters, the conference document, custom properties and the incoming
	 * call event.
	 */
	private final Properties properties;
	private final List initialAddresses = new ArrayList();
	private final TCSPICallServiceProvider service;
	private boolean ready = false;
	private Collection callCapabilities = null;
	private final String communityId;

	private String invitiationMessage = null;
	private boolean endCalled = false;	// true means from local end
	private boolean startCalled = false;	// true means local end started the call (vs joined)
	private List knownPropertyNames = null;
	private String callersID;
	/**
	 * At most one caller status task is pending at a time. It is set to null whenever it is
	 * cancelled.
	 */
	private CallerStatusTimerTask cstt;
	private Timer statusTimer;

	/**
	 * Constructs a call. The call Id is taken from the "placeId" property.
	 * <p>Note: to provide a custom call implementation, extend the 
	 * com.ibm.collaboration.realtime.telephony.tcspi.Call class.</p>
	 * @param session Underlying STSession. 
	 * @param localUserId LocalUserId.
	 * @param communityId CommunityId.
	 * @param initialAddresses List of initial addresses to call.
	 * @param properties Properties associated with call.
	 * @param callServiceProvider TCSPICallServiceProvider instance to communicate the events.  
	 */
	public Call(STSession session, String localUserId, String communityId, List initialAddresses,
		Properties properties, TCSPICallServiceProvider callServiceProvider) {

		// If "placeId" is absent, getId() returns null and every dispatched event carries a null
		// call id.
		this.id = properties.getProperty("placeId");  //$NON-NLS-1$
		this.moderatorId = properties.getProperty("moderatorId");  //$NON-NLS-1$
		this.localUserId = localUserId;
		this.communityId = communityId;

		if (logger.isLoggable( Level.FINE )) {
			logger.fine(LogMessages.Call_30 + moderatorId);
		}
		if ( initialAddresses != null)
			this.initialAddresses.addAll( initialAddresses );
		this.properties = properties;
		this.service = callServiceProvider;
		conferenceController = new PlacesConferenceController( session );
		conferenceControllerListener = new ConferenceControllerHandler();
		conferenceController.addConferenceControllerListener( conferenceControllerListener );
	}

	/**
	 * Starts the call.
	 */
	public void start() {
		if (logger.isLoggable( Level.FINE )) {
			if (logger.isLoggable( Level.FINE )) {
				logger.fine(LogMessages.Call_31 + this.getId());
			}
		}
        /*
    	 * make sure we are in the conference. For non moderator created calls, this will be the time.
    	 * For moderator created calls this will cause the call placement code to be called on the
    	 * local machine.
    	 */
    	conferenceController.joinConference(getId());

    	String document = createConferenceDocument();
    	if ( logger.isLoggable( Level.FINEST ) ) {
    		logger.finest( document );
    	}
		// The moderator id, client id and password come straight from the creation properties.
		// Absent keys are passed as null.
		conferenceController.startConference(
			properties.getProperty( "moderatorId" ),  //$NON-NLS-1$
    		properties.getProperty( "ClientId" ),   //$NON-NLS-1$
    		properties.getProperty( "ClientPassword" ),  //$NON-NLS-1$
    		document
        );
		// This is set after the start request. It later suppresses callTerminated and lets
		// processCallReady reset the ended flag.
		startCalled = true;

        // see if anything other than known is set and set it
        setCustomProperties();
	}

	/**
	 * Joins an existing (in-progress) call.
	 */
    public void join() {
		if (logger.isLoggable( Level.FINE )) {
			logger.fine(LogMessages.Call_32 + this.getId());
		}
    	/*
    	 * make sure we are in the conference. For non moderator created calls, this will be the time.
    	 * For moderator created calls this will cause the call placement code to be called on the
    	 * local machine.
    	 */
    	conferenceController.joinConference(getId());
    }

    /**
     * Ends the call. You must be the moderator to invoke this capability.
     */
    public void end() {
    	if( this.isModerator() ) {
    		// Only ids already recorded in participantsById are hung up. That includes ids created
    		// just by a lookup such as isConnected.
    		List participantList = new ArrayList( participantsById.keySet() );
    		removeParticipants(participantList);
    	} else {
        	// A non-moderator can only hang up itself.
        	removeParticipant(localUserId) ;
    	}

    	/*
    	 * Setting the ended property fires off a property change, so it needs to be
    	 * after the remove participant.
    	 */
    	endCalled = true;
    	// endCalled is already true here, so the echoed CALL_ENDED change is not reported as
    	// callTerminated.
    	setProperty( CALL_ENDED_PROPERTY, "true" ); //$NON-NLS-1$
		leave();
	}

    /**
     * Returns <code>true</code> if the call is ready for immediate joining or leaving.
     * @return True is call is ready to join.
     */
    public boolean isReady() {
    	return ready;
    }

    /**
     * @return Call id.
     */
    public String getId() {
    	return id;
    }

    /**
     * @return Community id.
     */
    public String getCommunityId() {
    	return communityId;
    }

    /**
     * @return Invitation message or null.
     */
    public String getInvitiationMessage() {
    	return invitiationMessage;
    }

    /**
     * Leaves the call. If you are the moderator, hang-up all other participants
     * before invoking this.
     */
    public void leave() {
    	// The role reset is sent while still in the conference and before the listener is removed.
    	setParticipantProperty(localUserId, ROLE_PROPERTY, PARTICIPANT_USER_ROLE);
    	conferenceController.leaveConference();
    	// After this no controller events reach this call, so no further property, participant or
    	// ready processing happens.
    	conferenceController.removeConferenceControllerListener( conferenceControllerListener );
    }

    /**
     * Locks the call, preventing additional participants from joining the call. You must be
     * the moderator to invoke this capability.
     */
    public void lock() {
    	setProperty( CALL_LOCKED_PROPERTY, "true"); //$NON-NLS-1$
    }

    /**
     * Unlocks the call, allowing additional participants to join the call. You must be
     * the moderator to invoke this capability.
     */
    public void unlock() {
    	setProperty( CALL_LOCKED_PROPERTY, "false"); //$NON-NLS-1$
    }

    /**
     * Sets an invitation message for the call when it is being created.
     * @param invitiationMessage The invitation message.
     */
    public void setInvitiationMessage(String invitiationMessage) {
    	this.invitiationMessage = invitiationMessage;
    }

    /**
     * Mutes or unmutes the call.
     * @param mute If <code>true</code>, mute the call. If <code>false</code>, 
     * unmute the call.
     */
    public void setMute(boolean mute) {
    	if (mute) {
    		setProperty( CALL_MUTED_PROPERTY, CALL_MUTED );
    	} else {
        	setProperty( CALL_MUTED_PROPERTY, CALL_UNMUTED );
    	}
    }

    /**
     * Sets a call-related property.
     * @param key Property key.
     * @param value Property value.
     */
    @Override
    public Object setProperty(String key, String value) {
    	if (logger.isLoggable( Level.FINE )) { 
            logger.log( Level.FINE, 
            		NLS.bind(LogMessages.Call_33, new Object [] { getId(), key, value }));
        }
    	// The local copy is not changed here. It changes only when the controller echoes the
    	// change back through processCallPropertyChanged, so getProperty(key) still returns the
    	// old value right after this call. The value returned is the local value from before the
    	// request.
    	Object old = getProperty(key);
    	conferenceController.setConferenceProperty( key, value, APPLICATION_PUBLIC_PROPERTY_TYPE );
    	return old;
    }

    /**
     * Gets a participant associated-property.
     * @param userId Participant id.
     * @param key Property key.
     * @return Participant property 
     */
    public String getParticipantProperty(String userId, String key) {
    	// An unknown id gets a new empty participant, so this returns null rather than throwing.
    	Participant p = getParticipant(userId);
    	return p.getProperty(key);
    }


    /**
     * Sets a participant-associated property.
     * This change is done locally and requires notification to the other participants.
     * It assumes that the local participant may not be the participant whose
     * property is being set.
     * @param userId UserId of the remote participant.
     * @param key Participant property key.
     * @param value Participant property value.
     */
    public void setParticipantProperty(String userId, String key, String value) {
    	conferenceController.setUserProperty( userId, key, value, APPLICATION_PUBLIC_PROPERTY_TYPE );
    }
    
    /**
     * Sets the same property for all specified participants.
     * This change is done locally and requires notification to the other participants.
     * It assumes that the local participant may not be the participant whose
     * property is being set.
     * @param userId Access list of remote participants.
     * @param key Participant property key.
     * @param value Participant property value.
     */
    public void setParticipantProperty(List userId, String key, String value) {
    	conferenceController.setUserProperty( userId, key, value, APPLICATION_PUBLIC_PROPERTY_TYPE );
    }
    
    /**
     * Gets volume level of a participant.
     * @param userId Participant id.
     * @return User's volume level.
     */
    public double getParticipantVolume(String userId) {
    	// A missing volume (null) throws NullPointerException, and a non-numeric value throws
    	// NumberFormatException.
    	return new Double( getParticipantProperty(userId, VOICE_LEVEL_PROPERTY) ).doubleValue();
    }

    /**
     * Sets volume level of a participant.
     * @param userId Participant id.
     * @param volume User's volume level.
     */
    public void setParticipantVolume(String userId, double volume) {
    	// For example, 0.5 is sent as "0.5" and 1 as "1.0".
    	setParticipantProperty(userId, VOICE_LEVEL_PROPERTY, volume + ""); //$NON-NLS-1$
    }

    /**
     * Mutes or unmutes a participant.
     * @param userId Participant id.
     * @param mute <code>True</code> is the participant is muted.
     * @throws InvalidOperationException
     */
    public void muteParticipant(String userId, boolean mute) throws InvalidOperationException {
    	// The local user sets its own self-mute state. A moderator silences others instead. A
    	// non-moderator asking about someone else gets no change and no exception.
    	if( localUserId.equals(userId) ) {
    		if (mute) {
    			setParticipantProperty(userId, PARTICIPANT_MUTED_PROPERTY, PARTICIPANT_SELF_MUTED );
    		} else {
    			setParticipantProperty(userId, PARTICIPANT_MUTED_PROPERTY, PARTICIPANT_UNMUTED );
    		}
    	} else if( isModerator() ) {
    		silenceParticipant(userId, mute);
    	}
    }

    /**
     * Silences a participant.
     * You must have moderator privileges to invoke this capability.
     * @param userId Participant id.
     * @param silence If <code>true</code>, silence the participant. If
     * <code>false</code>, reverse the participant silence.
     * @throws InvalidOperationException
     */
    public void silenceParticipant(String userId, boolean silence) throws InvalidOperationException {
    	if( isModerator() ) {
    		if (silence) {
    			setParticipantProperty(userId, PARTICIPANT_SILENCED_PROPERTY, PARTICIPANT_SILENCED );
    		} else {
    			setParticipantProperty(userId, PARTICIPANT_SILENCED_PROPERTY, PARTICIPANT_UNSILENCED );
    		}
    	} else {
    		throw new InvalidOperationException(Errors.moderator_only);
    	}
    }

    /**
     * Adds a participant to the call.
     * @param address Address of the participant.
     */
    public void addParticipant(Address address) {
    	// Before the call is ready, addresses are queued and dialled later by processCallReady.
    	// The moderator's own address is dialled with the moderator role. Offline addresses use
    	// prompt dial mode.
    	if ( isReady() ) {
    		String roll = PARTICIPANT_USER_ROLE;
    		if ((moderatorId != null) && moderatorId.equals(address.getParticipantId()) ) {
    			if (logger.isLoggable( Level.FINE )) { 
    				logger.log( Level.FINE, NLS.bind(LogMessages.Call_37, address.getParticipantId()));
    			}
    			roll = MODERATOR_USER_ROLE;
    		}
        	conferenceController.dial(
        		address.getParticipantId(),
        		address.getParticipantName(),
        		processAddressURI(address.getAddressUri()),
        		roll,
        		address.isOffline() ? PROMPT_DIAL_MODE : DEFAULT_DIAL_MODE
    		);
        } else {
        	// Queued addresses also count toward the default expected user count in
        	// createConferenceDocument.
        	initialAddresses.add( address );
        }
    }

    /**
     * Removes a participant from the call. You must be the moderator
     * to invoke this capability.
     * @param localId LocalId of the participant.
     */
    public void removeParticipant(String localId) {
    	// The local user's role is reset to participant after its own hangup. Removing a list of
    	// participants does not reset any role.
    	conferenceController.hangupUser(localId);
    	if (localId.equals(localUserId)) {
    		setParticipantProperty(localUserId, ROLE_PROPERTY, PARTICIPANT_USER_ROLE);
    	}
    }

    /**
     * Removes a list of participants from the call. You must be the moderator
     * to invoke this capability.
     * @param localIdList Access list of participants LocalIds.
     */
    public void removeParticipants(List localIdList) {
    	conferenceController.hangupUsers(localIdList);
    }

    /**
     * Removes the preceding "tel:" prefix if there is one.
     * @param addressUri Original address URI.
     * @return Processed address URI.
     */
    protected String processAddressURI( String addressUri ) {
    	// remove the preceding tel: if there is one
    	if (addressUri.startsWith(TELEPHONE_URI_PREFIX)) {
    		// For example, "tel:+4930123" becomes "+4930123". addressUri must not be null.
    		addressUri =  addressUri.substring(TELEPHONE_URI_PREFIX.length(), addressUri.length());
    	}
    	return addressUri;
    }

    /**
     * Called when the call is ready.
     */
    protected void processCallReady() {
    	if (logger.isLoggable( Level.FINE )) {
    		logger.fine(LogMessages.Call_40 + this.getId());
    	}
    	// Available may be reported true more than once. Only the first time marks the call ready,
    	// resets the ended flag, fires callReady and dials the queued addresses.
    	if (!ready) {
    		// The flag must be set before the queued addresses are replayed. With ready still
    		// false, addParticipant would append to initialAddresses while it is being iterated
    		// and throw ConcurrentModificationException.
    		ready = true;

    		if (startCalled) {
    			// only a locally started call resets the ended property
    			setProperty( CALL_ENDED_PROPERTY, "false" );
    		}

			// callReady is dispatched before any queued address is dialled.
			CallEvent ce = CallEventFactory.getInstance().createCallEvent();
			ce.setEventType( "callReady" ); //$NON-NLS-1$
    		dispatchEvent(ce);
    		if ( initialAddresses != null ) {
	    		Iterator iter = initialAddresses.iterator();
	    		while ( iter.hasNext() ) {
	    			Address address = (Address) iter.next();
	    			addParticipant( address );
	    		}
    		}
    	} else {
    		if (logger.isLoggable( Level.FINE )) {
        		logger.fine(LogMessages.Call_41);
    		}
    	}
    }

    /**
     * Called when the conference is ready.
     */
    protected void processConferenceReady() {
    	// it signals that the core call has been created, but not much else has happened yet.
    }

    /**
     * Called when a service error occurs.
     * @param code Service error code.
     * @param msg Service error message.
     * @param localId LocalId of the participant to associate the error with.
     */
    protected void processServiceError( int code, String msg, String localId ) {
    	processServiceError(Integer.toString(code), msg, localId);
    }
    
    /**
     * Called when a service error occurs.
     * @param code Service error code.
     * @param msg Service error message.
     * @param localId LocalId of the participant to associate the error with.
     */
    protected void processServiceError( String code, String msg, String localId ) {
		ServiceErrorEvent see = CallEventFactory.getInstance().createServiceErrorEvent();

		// the user name can be null so check for the empty string
    	if (localId != null && localId.trim().length() > 0) {
        	see.setEventType( "participantServiceError" ); //$NON-NLS-1$
    		see.setParticipantId( localId );
    	}
    	see.setDetails( msg );
    	see.setErrorCode(code);
    	see.setSeverity( "severe" ); //$NON-NLS-1$
    	dispatchEvent( see );
    }

    /**
     * @param conferenceDocument
     */
    protected void processConferenceDocument(String conferenceDocument) {
    	ConferenceDocument document = new ConferenceDocument( conferenceDocument );
    	this.setCallCapabilites( document );
    	this.dispatchCallPropertiesEvent( document );
    }

    /**
     * Process the supported features and calculate the call capabilities.
     * @param document the conference document.
     */
    protected void setCallCapabilites( ConferenceDocument document ) {
    	List features = document.getSupportedFeatures();
    	// Implicit capabilities are always present. A feature mapping to one of them is listed
    	// twice, which contains() tolerates.
    	callCapabilities = new ArrayList( features.size() + IMPLICIT_CAPABILITIES.size() );
    	callCapabilities.addAll( IMPLICIT_CAPABILITIES );

    	Iterator iter = features.iterator();
    	while ( iter.hasNext() ) {
    		String feature = (String) iter.next();
    		callCapabilities.add( ConferenceFeature.toCapability( feature ) );
    	}

    	/*
    	 * If we support muting, we should also support silencing - as these are
    	 * handled with the same code they are always advertised together.
    	 */
    	if (callCapabilities.contains("muteParticipant")) { //$NON-NLS-1$
    		callCapabilities.add("silenceParticipant"); //$NON-NLS-1$
    	}
    }


    /**
     * @param document
     */
    protected void dispatchCallPropertiesEvent(ConferenceDocument document) {
		// Add TollFree, Toll, and Aux dial-ins, when present
    	Property tfdep =
    		document.getProperty(TOLLFREE_DIAL_STATIC_PROPERTY);

    	Property tdep =
    		document.getProperty(TOLL_DIAL_STATIC_PROPERTY);

    	Property adep =
    		document.getProperty(AUX_DIAL_STATIC_PROPERTY);

    	Property pass =
    		document.getProperty(PASSCODE_STATIC_PROPERTY);

    	Property max =
    		document.getProperty(MAXIMUM_USERS_PROPERTY);

    	// Only dial-in values present in the document are included. An event with no properties is
    	// still dispatched.
    	Properties props = new Properties();
    	if (tfdep != null) props.setProperty("CallinNumberTollFree", tfdep.getValue()); //$NON-NLS-1$
    	if (tdep != null) props.setProperty("CallinNumberToll", tdep.getValue()); //$NON-NLS-1$
    	if (adep != null) props.setProperty("CallinNumberAux", adep.getValue()); //$NON-NLS-1$
    	if (pass != null) props.setProperty("Passcode", pass.getValue()); //$NON-NLS-1$
    	if (max != null) props.setProperty("MaximumConferenceUsers", max.getValue()); //$NON-NLS-1$

    	CallPropertiesEvent cpe =
    		CallEventFactory.getInstance().createCallPropertiesEvent();

    	cpe.setEventType( "callProperties" ); //$NON-NLS-1$
    	cpe.setProperties( props );

    	dispatchEvent( cpe );
    }

    /**
     * @param key
     * @param value
     */
    protected void processCallPropertyChanged(String key, String value) {
    	if (logger.isLoggable( Level.FINE )) {
    		logger.log( Level.FINE, NLS.bind(LogMessages.Call_42, new Object [] { getId(), key, value}));
    	}
    	// This is the only place the local copy is written. Properties is a Hashtable, so a null
    	// value throws NullPointerException.
    	super.setProperty( key, value );
    	if( key.equals(AVAILABLE_PROPERTY) ) {
    		// Case is ignored here, unlike the exact "true"/"false" match used for the locked
    		// property.
    		if( value.equalsIgnoreCase( "true" ) ) { //$NON-NLS-1$
    			//so the conference showed up in Available property we see it now
    			processCallReady();
    		}
        } else if(key.equals(CALL_ENDED_PROPERTY)) {
        	// callTerminated is reported only when the end came from elsewhere. A local end() or a
        	// locally started call suppresses it.
        	if( !endCalled && !startCalled  && value.equalsIgnoreCase("true") ) { //$NON-NLS-1$
        		// call was terminated externally.. pass it on
    			CallEvent ce = CallEventFactory.getInstance().createCallEvent();
    			ce.setEventType( "callTerminated" ); //$NON-NLS-1$
        		dispatchEvent(ce);
        	}
    	} else if(key.equals(CONFERENCE_DOCUMENT)) {
 			processConferenceDocument(value);
    	} else if(key.equals(CALL_LOCKED_PROPERTY)) {
 			CallEvent ce = CallEventFactory.getInstance().createCallEvent();
    		// Values other than exactly "true" or "false" fire no event.
    		if (value.equals( "true" )) {
    			ce.setEventType( "callLocked" ); //$NON-NLS-1$
        		dispatchEvent(ce);
    		} else if (value.equals( "false" )) {
    			ce.setEventType( "callUnlocked" ); //$NON-NLS-1$
        		dispatchEvent(ce);
    		}
    	} else if(key.equals(CALL_MUTED_PROPERTY)) {
 			CallEvent ce = CallEventFactory.getInstance().createCallEvent();
    		if (value.equals( CALL_MUTED )) {
    			ce.setEventType( "callMuted" ); //$NON-NLS-1$
        		dispatchEvent(ce);
    		} else if (value.equals( CALL_UNMUTED )) {
    			ce.setEventType( "callUnmuted" ); //$NON-NLS-1$
        		dispatchEvent(ce);
    		}
    	} else if(key.equals(MAXIMUM_USERS_PROPERTY)) {
    		// update this info
    		CallPropertiesEvent cpe = CallEventFactory.getInstance().createCallPropertiesEvent();
			cpe.setEventType( "callProperties" ); //$NON-NLS-1$
			Properties props = new Properties();
			props.setProperty("MaximumConferenceUsers", value); //$NON-NLS-1$
			cpe.setProperties( props );
			dispatchEvent( cpe );
    	}
    }

    /**
     * @param localId
     * @param key
     * @param value
     */
    protected void processParticipantPropertyChanged(String localId, String key, String value) {
    	if (logger.isLoggable( Level.FINE )) {
    		logger.log( Level.FINE, NLS.bind(LogMessages.Call_46,
    			new Object [] { localId, key, value }));
    	}

		// The event is dispatched only if one of the branches below gave it a type.
		CallEvent ce = CallEventFactory.getInstance().createCallEvent();
    	if( key.equals(CONNECTION_PROPERTY)) {
    		if(value.equals(DISCONNECTED)) {
    			// These checks must see the previous connection state. The participant record is
    			// updated only at the end of this method, so moving that update earlier would stop
    			// participantDisconnected from ever being reported.
    			if (isConnected(localId) || isConnecting(localId)) {
	        		ce.setEventType( "participantDisconnected" ); //$NON-NLS-1$
    			}
    			// clean up timer when participant disconnects
    			cancelStatusTimer(localId);
    			// A disconnect of either the caller or the local user cancels the pending caller
    			// check.
    			cancelStatusTimerLocalParticipantDisconnect(localId);
    		} else if(value.equals(CONNECTING)) {
        		ce.setEventType( "participantConnecting" ); //$NON-NLS-1$
        		// clean up status timer when participant is connecting
        		cancelStatusTimer(localId);
    		} else if(value.equals(CONNECTED)) {
    			// setup a timer to determine if the caller has disconnected
    			setupStatusTimer(localId);

    			ce.setEventType( "participantConnected" ); //$NON-NLS-1$
    			// cleanup status timer when participant is connected
        		cancelStatusTimer(localId);

    		}
   		} else if(key.equals(TALKING_PROPERTY)) {
    		if(value.equalsIgnoreCase( "true" )) { //$NON-NLS-1$
        		ce.setEventType( "participantBeginTalking" ); //$NON-NLS-1$
    		} else {
        		ce.setEventType( "participantEndTalking" ); //$NON-NLS-1$
    		}
      	} else if(key.equals(PARTICIPANT_MUTED_PROPERTY)) {
    		if(value.equals(PARTICIPANT_SELF_MUTED)) {
    			ce.setEventType( "participantMuted" ); //$NON-NLS-1$
    		} else if(value.equals(PARTICIPANT_UNMUTED)) {
    			ce.setEventType( "participantUnmuted" ); //$NON-NLS-1$
    		}
      	} else if(key.equals(PARTICIPANT_SILENCED_PROPERTY)) {
    		if(value.equals(PARTICIPANT_SILENCED)) {
    			ce.setEventType( "participantMutedByModerator" ); //$NON-NLS-1$
    		} else if(value.equals(PARTICIPANT_UNSILENCED)) {
    			ce.setEventType( "participantUnmutedByModerator" ); //$NON-NLS-1$
    		}
      	} else if(key.equals(ROLE_PROPERTY) && value.equals(MODERATOR_USER_ROLE)) {
      		// The moderator can also be announced on entry, so participantModeratorAdded may be
      		// dispatched twice for the same id. This path passes no display name.
      		moderatorAdded(localId, null);
      	}

    	if ( ce.getEventType() != null ) {
    		ce.setParticipantId( localId );
    		dispatchEvent(ce);
    	}

		Participant p = getParticipant(localId);
		// This must stay after the event handling above, which reads the state as it was before
		// this change.
		p.setProperty(key, value);
    }

    /**
     * @param localId
     * @param displayName
     */
    protected void processParticipantEntered(String localId, String displayName) {
    	if (logger.isLoggable( Level.FINE )) {
    		logger.log( Level.FINE, NLS.bind(LogMessages.Call_50, new Object [] { localId, displayName }));
    	}
    	ParticipantAddedEvent pae =
    		CallEventFactory.getInstance().createParticipantAddedEvent();

    	pae.setEventType( "participantAdded" ); //$NON-NLS-1$
    	pae.setParticipantId( localId );
    	pae.setDisplayName( displayName );

        dispatchEvent( pae );
    	// The moderator first gets participantAdded, then participantModeratorAdded.
    	if ((moderatorId != null) && moderatorId.equals(localId) ) {
    		moderatorAdded(localId, displayName);
    	}
    }

    /**
     * @param localId
     */
    protected void processParticipantLeft(String localId) {
    	if (logger.isLoggable( Level.FINE )) {
    		logger.fine(LogMessages.Call_52 + localId);
    	}
    	// Only external users produce participantDisconnected on leaving.
    	if (conferenceController.isUserExternal(localId)) {
			CallEvent ce = CallEventFactory.getInstance().createCallEvent();
    		ce.setEventType( "participantDisconnected" ); //$NON-NLS-1$
    		ce.setParticipantId( localId );
    		dispatchEvent(ce);
    	}
    }

    /**
     * @param localId
     * @param displayName
     */
    protected void moderatorAdded(String localId, String displayName) {
    	if (logger.isLoggable( Level.FINE )) {
    		logger.fine(LogMessages.Call_53 + localId);
    	}
    	ParticipantAddedEvent pae =
    		CallEventFactory.getInstance().createParticipantAddedEvent();

    	pae.setEventType( "participantModeratorAdded" ); //$NON-NLS-1$
    	pae.setParticipantId( localId );
    	pae.setDisplayName( displayName );
    	pae.setIsModerator(true);
	    dispatchEvent( pae );
    }

    /**
     * @param localId
     * @return Participant
     */
    protected synchronized Participant getParticipant(String localId) {
    	// The method is synchronized so that concurrent lookups cannot create two records for one
    	// id.
    	Participant p = (Participant) participantsById.get( localId );
    	if ( p == null ) {
    		p = new Participant();
        	participantsById.put( localId, p );
    	}
    	return p;
    }

    /**
     * @param ev
     */
    protected void dispatchEvent(CallEvent ev) {
    	// The call id is stamped here, so callers need not set it.
    	if( ev.getEventType() != null && !ev.getEventType().equals("unknown")) { //$NON-NLS-1$
    		ev.setCallId(getId());
    		service.dispatchEvent(ev);
    	} else {
    		if (logger.isLoggable( Level.FINE )) {
    			logger.fine(LogMessages.ignoringUnknownEventType);
    		}
    	}
    }

    /**
     * @return String
     */
    protected String getConferenceDocumentText() {
    	// The template is read once per instance and cached. If reading fails part way, the
    	// partial text is cached.
    	if ( conferenceDocumentText == null ) {
			BufferedReader r = new BufferedReader( new InputStreamReader(
				getClass().getResourceAsStream( "ConferenceTemplate.xml" ) ) ); //$NON-NLS-1$
			StringBuffer sb = new StringBuffer();
			try {
				String line = r.readLine();
				while ( line != null ) {
					// readLine strips line endings, so the lines are joined with no separator. For
					// example, "<a>" and "<b>" become "<a><b>".
					sb.append( line );
					line = r.readLine();
				}
			} catch ( IOException e) {
				if (logger.isLoggable( Level.SEVERE )) {
					logger.log( Level.SEVERE, LogMessages.Call_55, e );
				}
			} finally {
				try {
					r.close();
				} catch ( IOException e ) {
					// nothing more to do
				}
			}

			conferenceDocumentText = sb.toString();
    	}

    	return conferenceDocumentText;
    }

    /**
     * @param localId
     * @return String
     */
    protected String createCallId( String localId ) {
		// For example, "u1:4711:1000" is built from the local id, this object's hash code and the
		// current time in milliseconds.
		return localId + ":" + hashCode() + ":" + System.currentTimeMillis(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return String
     */
    protected String createConferenceDocument() {
    	String serviceLocations = "";  //$NON-NLS-1$
		String passcode = ""; //$NON-NLS-1$
		String option1 = "";  //$NON-NLS-1$
		String option2 = "";  //$NON-NLS-1$
		String option3 = "";  //$NON-NLS-1$
		String option4 = "";  //$NON-NLS-1$
    	// With three queued addresses this defaults to "3". The maximum defaults to "2147483647".
    	String expected = Integer.toString(this.initialAddresses.size());
    	String maximum = Integer.toString(Integer.MAX_VALUE);

    	if (properties.getProperty( "ServiceLocations" ) != null) { //$NON-NLS-1$
    		serviceLocations = properties.getProperty("ServiceLocations"); //$NON-NLS-1$
    	}
    	if (properties.getProperty( "Passcode" ) != null) { //$NON-NLS-1$
    		passcode = properties.getProperty("Passcode"); //$NON-NLS-1$
    	}
    	if (properties.getProperty( "ConferenceOption1" ) != null) { //$NON-NLS-1$
    		option1 = properties.getProperty("ConferenceOption1"); //$NON-NLS-1$
    	}
    	if (properties.getProperty( "ConferenceOption2" ) != null) { //$NON-NLS-1$
    		option2 = properties.getProperty("ConferenceOption2"); //$NON-NLS-1$
    	}
    	if (properties.getProperty( "ConferenceOption3" ) != null) { //$NON-NLS-1$
    		option3 = properties.getProperty("ConferenceOption3"); //$NON-NLS-1$
    	}
    	if (properties.getProperty( "ConferenceOption4" ) != null) { //$NON-NLS-1$
    		option4 = properties.getProperty("ConferenceOption4"); //$NON-NLS-1$
    	}
    	if (properties.getProperty( "ExpectedConferenceUsers" ) != null) { //$NON-NLS-1$
     		expected = properties.getProperty("ExpectedConferenceUsers"); //$NON-NLS-1$
    	}
    	if (properties.getProperty( "MaximumConferenceUsers" ) != null) { //$NON-NLS-1$
    		maximum = properties.getProperty("MaximumConferenceUsers"); //$NON-NLS-1$
    	}

    	// The order must match the template placeholders {0} to {9}: id, moderator, service
    	// locations, passcode, options 1 to 4, expected and maximum.
    	Object [] args = new Object [] {
    		getId(),
        	properties.getProperty( "moderatorId" ),  //$NON-NLS-1$
        	serviceLocations,
        	passcode,
        	option1,
        	option2,
        	option3,
        	option4,
        	expected,
        	maximum
    	};

    	// MessageFormat treats single quotes and braces in the template as syntax.
    	return MessageFormat.format(getConferenceDocumentText(), args );
    }

    /**
     * Checks if the participant with the specified ID is connected.
     * @param participantID ID of the participant to be checked.
     * @return <code>true</code> if the participant is connected, or otherwise <code>false</code>.
     */
    protected boolean isConnected( String participantID ){
    	Participant p = getParticipant( participantID );
    	if (p.getProperty( CONNECTION_PROPERTY ) != null
    			&& p.getProperty(CONNECTION_PROPERTY).equals(CONNECTED)) {
    		return true;
    	}
    	return false;
    }


    /**
     * Checks if the participant with the specified ID is connecting.
     * @param participantID ID of the participant to be checked.
     * @return <code>true</code> if the participant is connecting, or otherwise <code>false</code>.
     */
    protected boolean isConnecting(String participantID) {

    	Participant p = getParticipant( participantID );
    	if (p.getProperty( CONNECTION_PROPERTY ) != null
    			&& p.getProperty(CONNECTION_PROPERTY).equals(CONNECTING)) {
    		return true;
    	}
    	return false;
	}

	/**
     * @return boolean
     */
	protected boolean isModerator(){
    	// A null moderatorId means nobody is moderator.
    	return (moderatorId != null && moderatorId.equals(localUserId) ) ;
	}

	public boolean isCapabilitySupported(String capability) {
		// Until a conference document arrives, only the implicit capabilities are reported.
		if (callCapabilities == null) {
			return IMPLICIT_CAPABILITIES.contains( capability );
		} else {
			return callCapabilities.contains( capability );
		}
	}

	private void generateParticipantEvent(String localId, String type) {
		CallEvent ce = CallEventFactory.getInstance().createCallEvent();
		ce.setEventType( type );
		ce.setParticipantId( localId );
		dispatchEvent( ce );
	}

	/**
	 * Set custom properties specified as properties set when Place created.<br>
	 * Every property whose key is not one of the known property names in
	 * PropertyNames is set on the call via setProperty(key, value).
	 * @return True if any input key caused a property set.
	 */
	private boolean setCustomProperties() {
		boolean propSet = false;

		// see if we have retrieved all known property names - these do not
		// need to be included in custom properties list
		if (knownPropertyNames == null) {
			// The values of the public constants in PropertyNames are the keys skipped below. The
			// list is built once per instance.
			final Field[] fields =
				PropertyNames.class.getFields();

			knownPropertyNames = new ArrayList(fields.length);

			for (int i = 0; i < fields.length; i++) {
				try {
					// The argument is ignored for static fields. A field that cannot be read is
					// left out of the list.
					knownPropertyNames.add(fields[i].get(
						PropertyNames.class));
				} catch (Exception e) {
					// really don't care about this but must catch
				}
			}
		}


		// get the places properties and check for any not in the known properties
		String key;
		String value;
		for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			key = (String) entry.getKey();
			// skip known properties
			if (knownPropertyNames.contains(key)) {
				continue;
			}

			// set the property
			value = (String) entry.getValue();
			setProperty( key, value );
			propSet = true;
		}

		return propSet;
	}

	/**
	 * This handler bridges controller callbacks to the process methods. It is removed in leave(),
	 * after which none of these run.
	 */
	class ConferenceControllerHandler implements ConferenceControllerListener {

		public void config(ConferenceControllerEvent evt) {
			if (logger.isLoggable( Level.FINE )) {
				logger.fine(LogMessages.Call_65);
				logger.fine(evt.getConfig().toString());
			}
		}

		public void conferenceReady( ConferenceControllerEvent evt ) {
			processConferenceReady();
		}

		public void connected( ConferenceControllerEvent evt ) {
		}

		public void disconnected( ConferenceControllerEvent evt ) {
			// A controller disconnect is reported as a service error whose code is this text and
			// whose message is null.
			processServiceError("Call creation error", null, evt.getUserName());   //$NON-NLS-1$
		}

		public void userEntered( ConferenceControllerEvent evt ) {
			processParticipantEntered( evt.getUserName(), evt.getDisplayName() );
		}

		public void userLeft( ConferenceControllerEvent evt ) {
			processParticipantLeft( evt.getUserName() );
		}

		public void userPropertyChange( ConferenceControllerEvent evt ) {
			processParticipantPropertyChanged(
				evt.getUserName(),
				evt.getPropertyKey(),
				evt.getPropertyValue()
			);
		}

		public void conferencePropertyChange( ConferenceControllerEvent evt ) {
			processCallPropertyChanged( evt.getPropertyKey(), evt.getPropertyValue() );
		}

		public void userRenamed( ConferenceControllerEvent evt ) {
		}

		public void serviceError( ConferenceControllerEvent evt ) {
			processServiceError( evt.getErrorCode(), evt.getErrorMessage(), evt.getUserName() );
		}

		public void errorMessage( ConferenceControllerEvent evt ) {
			// Busy and no-answer become participant events. Every other code becomes a service
			// error.
			if ( "com.ibm.telephony.conferencing.error.DialNumberBusy".equals(evt.getErrorCode()) ) { //$NON-NLS-1$
				generateParticipantEvent( evt.getUserName(), "participantBusy" );  //$NON-NLS-1$
			} else if ( "com.ibm.telephony.conferencing.error.DialNumberNotAnswering".equals(evt.getErrorCode()) ) { //$NON-NLS-1$
				generateParticipantEvent( evt.getUserName(), "participantNoAnswer" );  //$NON-NLS-1$
			} else {
				String helpMessage = null;
				String errorCode = evt.getErrorCode();

				if ( errorCode != null ) {
					try {
						// A missing bundle and a missing key both throw MissingResourceException.
						// In either case the server message is used alone.
						helpMessage =
							ResourceBundle.getBundle(REQUEST_FAILURE_PROPERTIES).getString(
									evt.getErrorCode());
					}
					catch ( MissingResourceException ex ) {
						if (logger.isLoggable( Level.WARNING )) {
							logger.warning(LogMessages.missing_resource_file);
						}
					}
				}

				if ( helpMessage == null ) {
					helpMessage = evt.getErrorMessage();
				} else {
					// For example, "Check the number" and "Busy" give "Check the number", a blank
					// line, then "Busy".
					helpMessage += "\n\n" + evt.getErrorMessage(); //$NON-NLS-1$
				}
				processServiceError( errorCode, helpMessage, evt.getUserName() );
			}
		}
    }

	/**
	 * This task fires once after the timeout. If the local user is still connected, the caller is
	 * reported as added and then disconnected. Connecting, connected or disconnected states for
	 * the caller, or a disconnect of the local user, cancel it first.
	 */
	private class CallerStatusTimerTask extends TimerTask {

		private Call _call;
		private String _callersId;
		private String _localId;

		public CallerStatusTimerTask(Call call, String callersId, String localId) {
			_call = call;
			_callersId = callersId;
			_localId = localId;

			if (logger.isLoggable( Level.FINE )) {
				logger.fine("CallerStatusTimerTask created _callersId "+ _callersId + " _localId "+_localId); //$NON-NLS-1+$
			}
		}


		@Override
		public void run() {
			if (logger.isLoggable( Level.FINE )) {
				logger.fine("CallerStatusTimerTask running");
			}
			if (_call != null) {
				if (_call.isConnected(_localId)) {
					if (logger.isLoggable( Level.FINE )) {
						logger.fine("CallerStatusTimerTask running create participant added and disconnected events");
					}
				 	// report the caller as added and then disconnected
			    	ParticipantAddedEvent partadded =
			    		CallEventFactory.getInstance().createParticipantAddedEvent();

			    	partadded.setEventType( "participantAdded" ); //$NON-NLS-1$
			    	partadded.setParticipantId( _callersId );
			    	_call.dispatchEvent( partadded );

					CallEvent partdisconn = CallEventFactory.getInstance().createCallEvent();
					partdisconn.setEventType( "participantDisconnected" ); //$NON-NLS-1$
		    		partdisconn.setParticipantId( _callersId );
		    		_call.dispatchEvent(partdisconn);

					if (logger.isLoggable( Level.FINE )) {
						logger.fine("CallerStatusTimerTask running executed participant added and disconnected events");
					}

				}
				if (_call.cstt == this && _call.statusTimer != null) {
					_call.statusTimer.cancel();
				}
			}
			if (logger.isLoggable( Level.FINE )) {
				logger.fine("CallerStatusTimerTask finished running");
			}
		}

	}
	private void setupStatusTimer(String localId) {
		// This applies only to the local user, only on a call created with an "incomingCallEvent"
		// property, and only while the caller is neither connected nor connecting and no task is
		// pending.
		if (((localId != null)&& localUserId.equalsIgnoreCase(localId)) ) {
			IncomingCallEvent ice = (IncomingCallEvent)properties.get("incomingCallEvent"); //$NON-NLS-1$
			if (ice != null) {
			    	callersID = ice.getParticipantId();
			    	if (!isConnected(callersID) && !isConnecting(callersID) && cstt == null) {

			    		long timervalue = getStatusTimerTimeout();
						// A timeout of zero or less disables the check.
						if (timervalue > 0) {
							cstt = new CallerStatusTimerTask(this, callersID, localUserId);
					     	// Each task gets its own Timer.
					     	statusTimer = new Timer();
					     	statusTimer.schedule(cstt, timervalue);
						}
			    	}
			}
		 }
	}

	private void cancelStatusTimer(String localId ){

		// The caller id is matched ignoring case.
		if (((callersID != null ) && callersID.equalsIgnoreCase(localId)) ) {
			if (cstt != null ) {
				logger.fine("Local Participant has disconnected/connected/connecting so CallerStatusTimerTask should be cancelled"); //$NON-NLS-1+$
				cstt.cancel();
				statusTimer.cancel();
				cstt = null;
			}
		}
	}

	private void cancelStatusTimerLocalParticipantDisconnect(String localId ){

		if (((localUserId != null ) && localUserId.equalsIgnoreCase(localId)) ) {
			if (cstt != null ) {
				logger.fine("Local Participant has disconnected so CallerStatusTimerTask should be cancelled"); //$NON-NLS-1+$
				cstt.cancel();
				statusTimer.cancel();
				cstt = null;
			}
		}
	}


	/**
	 * Gets the timeout value for the timer. Using a value stored in preferences
	 * @return the timeout value
	 */
	private long getStatusTimerTimeout() {
		// The preference is read on every use. An unset value gives 0, which disables the caller
		// check.
		Long timeout = TCSPIPlugin.getDefault().getPluginPreferences().getLong(CALLER_UI_DISCONNECT_TIMEOUT);
		return timeout.longValue();
	}



}
