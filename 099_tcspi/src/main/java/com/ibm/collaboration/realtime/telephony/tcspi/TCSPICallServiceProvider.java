package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInviteInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnknownCallException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.service.AbstractClickToCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.ListenerManager;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This class provides management of voice calls through the TCSPI APIs.
 * 
 * @see AbstractClickToCallServiceProvider.
 */
public class TCSPICallServiceProvider extends AbstractClickToCallServiceProvider implements PhoneGridListener {

	private final static Logger logger = Logger.getLogger(TCSPICallServiceProvider.class.getPackage().getName());
	private static boolean initialized = false;
	private final Hashtable invitations = new Hashtable();
	private final Hashtable invitationResponses = new Hashtable();
	/**
	 * Static, so the timeout is shared by every provider instance.
	 */
	private static int invitationTimeoutMsec = 300000;
	private final ListenerManager listenerManager = new ListenerManager();
	private String localUserId = null;
	private final Hashtable localUserPhoneNumbers = new Hashtable();
	private final Hashtable personListeners = new Hashtable();
	/**
	 * Unlimited until the server supplies a conference maximum.
	 */
	private static int maximumUsers = Integer.MAX_VALUE;
	private static String preferredAddressUri = null;
	private static boolean serviceAvailable = false;
	private static String serviceCommunityId = null;

	public TCSPICallServiceProvider() {
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.TCSPICallServiceProvider_0);
			}
		} catch (Throwable exception) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, LogMessages.TCSPICallServiceProvider_1, exception);
			}
		}
	}
	
	public void initialize() {
		// initialized is static, so the message listeners are registered only once, however many
		// providers are created.
		if (! initialized) {
			MessageEventListener mel = new MessageEventListener();
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, mel);
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImDisconnected, mel);			
			initialized = true;
			// Only the first logged-in community whose policy allows the service is marked.
			// Communities that log in later are picked up by MessageEventListener.
			for (Iterator iter=CommunityUtil.getAllCommunities().iterator(); iter.hasNext(); ) {
				Community community = (Community) iter.next();
				if (community.isLoggedIn()) {
					if (PolicyCache.getInstance().getPolicy(community.getId(), "TcspiSvcAvail") != null) {
						markServiceAvailable(community.getId());
						break;
					}
				}
			}
		}
	}
	
	public void destroy() {
	}

	public void requestProviderProperties(String communityId) {
		new ConfigRequest(this, getSession(communityId), communityId);
	}

	/**
	 * Add the specified moderator to the specified conference call.
	 * The server does not support this feature at this time.
	 * 
	 * @param callId The callId returned by startCall.
	 * @param participantId The user id of the new moderator.  This should
	 *        be obtained from Person.getId() or from EndpointDescriptor.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#addModerator(com.ibm.collaboration.realtime.telephony.service.CallId, java.lang.String)
	 */	
	public void addModerator(CallId callId, String participantId) throws TelephonyServiceException {
		// unsupported feature
	}

	/**
	 * Remove the specified moderator from the specified conference call.
	 * The server does not support this feature at this time.
	 * 
	 * @param callId The callId returned by startCall.
	 * @param participantId The user id of the moderator to be removed.  This should
	 *        be obtained from Person.getId() or from EndpointDescriptor.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#removeModerator(com.ibm.collaboration.realtime.telephony.service.CallId, java.lang.String)
	 */
	public void removeModerator(CallId callId, String participantId) throws TelephonyServiceException {
		// unsupported feature
}

	/**
	 * Start a voice call through the TCSPI APIs.
	 * 
	 * @param initialAddresses A list of phone Address instances of the users to add
	 *        to the call immediately.
	 * @param options CallOptions containing Properties which includes the Id of the
	 *        sponsoring community.
	 * 
	 * @see com.lotus.sametime.core.comparch.STSession
	 */
	public CallId startCall(List initialAddresses, CallOptions options) throws TelephonyServiceException {
		Properties properties = options.getProperties();
		if (properties == null) {
		    throw new InvalidParameterException(Errors.null_parameter);
		}
		String communityId = properties.getProperty("communityId");
		// localUserId is one field shared by all calls. It holds the user of the community of the
		// most recently started or joined call.
		localUserId = getLocalUserId(communityId);
		// This writes into the caller's own Properties object. The Call below receives these
		// values with it.
		properties.setProperty("moderatorId", localUserId);
		properties.setProperty("MaximumConferenceUsers", Integer.toString(maximumUsers));
		Call call = new Call(getSession(communityId), getLocalUserId(communityId), communityId, initialAddresses, properties, this);
		call.start();
		return new CallId(call.getId(), call);
	}

	/**
	 * Accept an incoming call.  Not supported by the server at this time.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#acceptIncomingCall(java.lang.String)
	 */
	public CallId acceptIncomingCall(String callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException();
	}

	/**
	 * Connect call by joining an existing call.
	 * Not supported by the server at this time.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#connectCall(com.ibm.collaboration.realtime.telephony.service.CallId, com.ibm.collaboration.realtime.telephony.CallOptions)
	 */
	public void connectCall(CallId callId, CallOptions options) throws TelephonyServiceException {
		// throw exception since this is an unsupported feature
	    throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}
	
	public CallId connectIncomingCall(String callId, CallOptions options) throws TelephonyServiceException {
	    // Answering status 1 here releases the thread waiting in telephonyInviteIncoming, which
	    // returns the invite as accepted.
	    sendInvitationResponse(callId, 1);
	    Properties properties = options.getProperties();
		if (properties == null) {
		    throw new InvalidParameterException(Errors.null_parameter);
		}
		String communityId = properties.getProperty("communityId");
		localUserId = getLocalUserId(communityId);
	    Call call = new Call(getSession(communityId), localUserId, communityId, null, properties, this);
	    call.join();
	    return new CallId(call.getId(), call);
	}

	public void rejectIncomingCall(String callId) {
	    // Status 0 makes the waiting thread dispatch participantInviteDeclined before it returns.
	    sendInvitationResponse(callId, 0);
	}

	protected Call getCall(CallId callId) throws TelephonyServiceException {
		return (Call) callId.getProviderData();
	}

	/**
	 * Add a CallsManager listener.  If registered, it will receive events from this telephony provider.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#addListener(com.ibm.collaboration.realtime.telephony.CallListener)
	 */
	public void addListener(CallListener listener) throws TelephonyServiceException {
		listenerManager.addListener(listener);
	}

	/**
	 * Removes a CallsManager listener.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#removeListener(com.ibm.collaboration.realtime.telephony.CallListener)
	 */
	public void removeListener(CallListener listener) throws TelephonyServiceException {
		listenerManager.removeListener(listener);
	}

	/**
	 * End the specified conference call.
	 * 
 	 * @param callId The callId returned by startCall.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#endCall(com.ibm.collaboration.realtime.telephony.service.CallId)
	 */
	public void endCall(CallId callId) throws TelephonyServiceException {
		// If end() throws, no callTerminated event is dispatched.
		getCall(callId).end();
		CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
		callEvent.setEventType("callTerminated");
		callEvent.setCallId(callId.getId());
		dispatchEvent(callEvent);
	}

	/**
	 * Leave the specified conference call.
	 * 
 	 * @param callId The callId returned by startCall.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#leaveCall(com.ibm.collaboration.realtime.telephony.service.CallId)
	 */
	public void leaveCall(CallId callId) throws TelephonyServiceException {
		// The local user is removed as a participant before the call is left.
		getCall(callId).removeParticipant(getLocalUserId(getCall(callId).getCommunityId()));
		getCall(callId).leave();
	}

	public int getMaximumUsers() throws TelephonyServiceException {
		return maximumUsers;
	}

	/**
	 * Return the version of the telephony service provider.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#getServiceVersion()
	 */
	public String getServiceVersion() throws TelephonyServiceException {
		return "1.0";
	}

	/**
	 * The TCSPI telephony service provider is only active when the user is successfully logged
	 * in to Sametime and if the server has TCSPI telephony support enabled.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#isServiceAvailable()
	 */
	public boolean isServiceAvailable() {	  
	    return serviceAvailable;
	}

	/**
	 * Locks the conference call.
	 * 
	 * @param callId The callId returned by startCall.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#lockCall(com.ibm.collaboration.realtime.telephony.service.CallId)
	 */
	public void lockCall(CallId callId) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.lock();
	}

	/**
	 * Unlocks the conference call.
	 * 
	 * @param callId The callId returned by startCall.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#unlockCall(com.ibm.collaboration.realtime.telephony.service.CallId)
	 */
	public void unlockCall(CallId callId) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.unlock();
	}

	/**
	 * Mutes the conference call.
	 * 
	 * @param callId The callId returned by startCall.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#muteCall(com.ibm.collaboration.realtime.telephony.service.CallId)
	 */
	public void muteCall(CallId callId) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.setMute(true);
	}

	/**
	 * Unmutes the conference call.
	 * 
	 * @param callId The callId returned by startCall.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#unmuteCall(com.ibm.collaboration.realtime.telephony.service.CallId)
	 */
	public void unmuteCall(CallId callId) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.setMute(false);
	}
	
	public void addParticipants(final CallId callId, final List addresses) throws TelephonyServiceException {
		final Call call = getCall(callId);
		final CommunityInternal community = CommunityUtil.getCommunity(call.getCommunityId());
		for (Iterator iter = addresses.iterator(); iter.hasNext() ;) {
			final Address addr = (Address) iter.next();
			final String id = addr.getParticipantId();
			ParticipantAddedEvent paEvent = CallEventFactory.getInstance().createParticipantAddedEvent();
			paEvent.setParticipantId(id);
			paEvent.setCallId(call.getId());
			paEvent.setCommunityId(addr.getCommunityId());
			dispatchEvent(paEvent);
			// A participant gets a phone grid invitation only if they are not the local user, are
			// online, belong to this call's community (or have none), and support voip. Everyone
			// else is added to the call directly. The ParticipantAddedEvent above is dispatched
			// for every address either way.
			if ((! getLocalUserId(call.getCommunityId()).equals(id)) && (! addr.isOffline()) && 
				((addr.getCommunityId() == null) || (addr.getCommunityId().equals(community.getId()))) &&
				(PeopleUtil.getPerson(id, community.getId()).isCapabilitySupported("voip"))) {
			    // Invite the participant in the background and report the outcome as call events
			    Thread t = new Thread() {
					public void run() {
						CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
						callEvent.setEventType("participantConnecting");
						callEvent.setCallId(callId.getId());
						callEvent.setParticipantId(id);
						callEvent.setAddressUri(addr.getAddressUri());
						dispatchEvent(callEvent);
						// The outcome uses a new event, so the participantConnecting event already
						// dispatched is left untouched. A status outside 0 to 3 dispatches no
						// outcome at all.
						callEvent = CallEventFactory.getInstance().createCallEvent();
						try {
						    callEvent.setCallId(call.getId());
							callEvent.setParticipantId(id);
							// The invitee count is the size of the whole batch, including
							// addresses added directly rather than invited.
							TelephonyInvite ti = Client.getInstance().sendTelephonyInvite(community, id, callId.getId(), call.getInvitiationMessage(), addresses.size());
							if (ti.getStatus() == 1) {
							    callEvent.setEventType("participantInviteAccepted");
								dispatchEvent(callEvent);
							}
							else if (ti.getStatus() == 0) {
								callEvent.setEventType("participantInviteDeclined");
								dispatchEvent(callEvent);
							}
							else if (ti.getStatus() == 2) {
								callEvent.setEventType("participantInviteNoResponse");
								dispatchEvent(callEvent);
							}
							else if (ti.getStatus() == 3) {
							    callEvent.setEventType("participantInviteError");
								dispatchEvent(callEvent);								
							}
						} catch (PhoneGridException e) {
						    // Exception code 39 is reported like status 2, as no response. Any
						    // other code is reported as an invitation error.
						    if (e.getCode() == 39) {
							    callEvent.setEventType("participantInviteNoResponse");
							}
							else {
							    callEvent.setEventType("participantInviteError");							    
							}
							dispatchEvent(callEvent);								
						}
					}
				};
				t.start();
			}
			else {
		        call.addParticipant(addr);
			}
		}
	}
	
	public void removeParticipant(CallId callId, String participantId) throws TelephonyServiceException {
        Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
        call.removeParticipant(participantId);		
	}

	public void removeParticipants(CallId callId, List participantIdList) throws TelephonyServiceException {
        Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
        call.removeParticipants(participantIdList);		
	}

	public void setCallProperty(CallId callId, String name, String value) throws TelephonyServiceException {
	    Call call = getCall(callId);
	    // The invitation message can be set before the call is ready, so it is in place for later
	    // invitations. placeId is ignored without error, and every other property requires a ready
	    // call.
	    if ("invitationMessage".equals(name)) {
	        call.setInvitiationMessage(value);
	    }
	    else if (! "placeId".equals(name)) {
			if (! call.isReady()) {
			    throw new TelephonyServiceException(callId + " not ready");
			}
		    call.setProperty(name, value);
		}	    
	}
	
	public Object getParticipantProperty(CallId callId, String participantId, String name) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		return call.getParticipantProperty(participantId, name); 
	}

	public void setParticipantProperty(CallId callId, String participantId, String name, String value) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.setParticipantProperty(participantId, name, value); 
	}

	public void setParticipantsProperty(CallId callId, List participantIdList, String name, String value) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.setParticipantProperty(participantIdList, name, value); 
	}	

	public double getParticipantVolume(CallId callId, String participantId) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		return call.getParticipantVolume(participantId); 
	}

	public void setParticipantVolume(CallId callId, String participantId, double volume) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.setParticipantVolume(participantId, volume); 
	}

	public void muteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.muteParticipant(participantId, true); 
	}

	public void unmuteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.muteParticipant(participantId, false); 
	}

	public void silenceParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		Call call = getCall(callId);
		if (! call.isReady()) {
		    throw new TelephonyServiceException(callId + " not ready");
		}
		call.silenceParticipant(participantId, true);
	}
	
	public void setProviderProperties(Properties providerProperties) {
		// This runs before logging and dispatch, so both see the added passcode properties.
		prepareProviderProperties(providerProperties);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.TCSPICallServiceProvider_16 + providerProperties);
		}
		String maxUsersValue = providerProperties.getProperty("MaximumConferenceUsers");
		if (maxUsersValue != null) {
			boolean maxUsersValid = false;
			try {
				int maxUsers = Integer.valueOf(maxUsersValue).intValue();
				// Only values of 2 or more are kept. For example, "10" sets the maximum to 10,
				// while "1", "0" or "abc" leave it unchanged and log a warning.
				if (maxUsers > 1) {
					maximumUsers = maxUsers;
					maxUsersValid = true;
				}
			}
			catch (NumberFormatException e) {}
			if ((! maxUsersValid) && logger.isLoggable(Level.WARNING)) {
				logger.warning(NLS.bind(LogMessages.TCSPICallServiceProvider_20, maxUsersValue));
			}
		}
		CallPropertiesEvent providerPropertiesEvent = CallEventFactory.getInstance().createCallPropertiesEvent();
		providerPropertiesEvent.setEventType("providerProperties");
		providerPropertiesEvent.setProperties(providerProperties);
		dispatchEvent(providerPropertiesEvent);
	}
	
	protected void prepareProviderProperties(Properties properties) {
		// Boolean.valueOf treats a missing or non-"true" value as false. Static conferences always
		// enable passcodes, and when dynamic conferences are not enabled, passcodes are also
		// required.
		if (Boolean.valueOf(properties.getProperty("StaticConferenceEnabled")).booleanValue()) {
			properties.setProperty("PasscodeEnabled", "true");
			if (! Boolean.valueOf(properties.getProperty("DynamicConferencesEnabled")).booleanValue()) {
				properties.setProperty("PasscodeRequired", "true");
			}
		}		
	}

	public synchronized List getEndpoints() throws TelephonyServiceException {
		Vector endpoints = new Vector();
		for (Iterator iter = CommunityUtil.getAllCommunities().iterator(); iter.hasNext(); ) {
			CommunityInternal community = (CommunityInternal) iter.next();
			Person person = PeopleUtil.getLocalPerson(community);
			if (person != null) {
				String personId = person.getId();
				// A change listener is added only once for each person. Later calls do not add
				// another.
				if (! personListeners.containsKey(personId)) {
					PersonPropertyChangeListener listener = new PersonPropertyChangeListener();
					person.addPropertyChangeListener(listener);
					personListeners.put(personId, listener);
				}
				PeopleUtil.getPeopleService().loadPersonData(new Person[] {person});
				if (person.getDirectoryInfo() != null) {
					String telephone  = (String) person.getDirectoryInfo().get("Telephone");
					// Blank or whitespace-only numbers yield no endpoint.
					if ((telephone != null) && (telephone.trim().length() > 0)) {
						localUserPhoneNumbers.put(personId, telephone);
						EndpointDescriptor endpoint = CallFactory.getInstance().createEndpointDescriptor(person.getId());
						endpoint.setLabel(Messages.corporate);
						endpoint.setDisplayValue(telephone);
						endpoint.setIsTelephone(true);
						endpoint.setIsUserDefined(false);
						endpoint.setIsVideoDevice(false);
						endpoint.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(telephone));
						endpoints.add(endpoint);
					}
				}
			}
		}
		return endpoints;
	}

	/**
	 * Set the preferred endpoint for a participant.  This may affect the endpoint used for
	 * future outgoing calls or incoming call notifications.
	 * 
	 * @param preferredEndpoint The client must specifically indicate the new endpoint to be
	 *        used.
	 * @param alternateEndpoint The telephone provider will automatically choose another endpoint
	 *        to use when setting the preferredEndpoint on its own.
	 * @param manualChange Indicates if the preferred endpoint has been set automatically because
	 *        of a status change or manually by a client request.
	 * @throws TelephonyServiceException if an error occurs
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#setPreferredEndpoint(com.ibm.collaboration.realtime.telephony.EndpointDescriptor, com.ibm.collaboration.realtime.telephony.EndpointDescriptor, boolean)
	 */
	public void setPreferredEndpoint(EndpointDescriptor preferredEndpoint, EndpointDescriptor alternateEndpoint, boolean manualChange) throws TelephonyServiceException {
		// A telephone preferred endpoint wins, and a telephone alternate is used otherwise. If
		// neither is a telephone, the earlier URI stays.
		if ((preferredEndpoint != null) && preferredEndpoint.isTelephone()) {
			preferredAddressUri = preferredEndpoint.getAddressUri();
		}
		else if ((alternateEndpoint != null) && alternateEndpoint.isTelephone()) {
			preferredAddressUri = alternateEndpoint.getAddressUri();
		}
	}

	public int getIncomingCallTimeoutSeconds() throws TelephonyServiceException {
		// Integer division truncates. For example, 300000 ms gives 300 s, and 1500 ms would give 1
		// s.
		return invitationTimeoutMsec/1000;
	}

	public void setIncomingCallTimeoutSeconds(int timeout) throws TelephonyServiceException {
		// Values above 2147483 seconds overflow int.
		invitationTimeoutMsec = timeout*1000;
	}

	protected String getPreferredAddressUri() {
		return preferredAddressUri;
	}

	protected synchronized STSession getSession(String communityId) {
		STSession stSession = null;
		CommunityServiceInternal communityMgr = CommunityUtil.getCommunityMgr();
		CommunityInternal community = communityMgr.getCommunityInternal(communityId);
		RtcSession rtcSession = community.getRtcSession();
		// The result is null when the community has no RTC session.
		if (rtcSession != null) {
		    stSession = (STSession) rtcSession.getProtocolSession();
		}
		return stSession;
	}

	protected void dispatchEvent(CallEvent event) {
		if (event instanceof CallPropertiesEvent) {
			CallPropertiesEvent cpe = (CallPropertiesEvent) event;
			Properties props = cpe.getProperties();
			// A properties event without properties is dropped without notifying listeners.
			if (props == null) {
			    return;
			}
			// Only parsable values above 1 replace maximumUsers here, as in
			// setProviderProperties, whose event passes through here too.
			String maxUsers = props.getProperty("MaximumConferenceUsers");
			if ((maxUsers != null) && (maxUsers.trim().length() > 0)) {
				try {
					int value = Integer.parseInt(maxUsers);
					if (value > 1) {
						maximumUsers = value;
					}
				} 
				catch (NumberFormatException e) {
					// If the maximum cannot be parsed and is the only property, the event is not
					// dispatched. With other properties present, it is dispatched unchanged.
					if (props.size() == 1) {
					    return;
					}
				}
			}
		}
		try {
			listenerManager.dispatchEvent(event);
		}
		catch (Throwable throwable) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, LogMessages.TCSPICallServiceProvider_19, throwable);
			}
		}	
	}

	protected String getLocalUserId(String communityId) {
		STSession session = getSession(communityId);
		// The community must have a session. getSession returns null otherwise, and this line then
		// throws NullPointerException.
		CommunityService community = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
		return community.getLogin().getMyUserInstance().getId().getId();
	}

	/**
	 * Return true if the specified capability is supported by this TCSP. This
	 * method is called only for capabilities that are not tied to a particular
	 * call, such as startCall and acceptIncomingCall. Capability types cannot
	 * be dynamically added at runtime. The set of available capabilities in the
	 * ClickToCall SPI must be known at development time. Conference calls
	 * support more capabilities than other types of calls, so a supported
	 * capability from the server's point of view may not be a supported
	 * capability for a conference call.
	 * 
	 * @param capability
	 *            The capability to check for.
	 * @return True if supported, false otherwise.
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#isCapabilitySupported(java.lang.String)
	 */
	public boolean isCapabilitySupported(String capability) {
		if (("addParticipant".equals(capability)) || ("conferenceCall".equals(capability)) || 
			("connectIncomingCall".equals(capability)) || ("detectVoiceActivity".equals(capability)) || 
			("getCallProperty".equals(capability)) || ("getEndpoints".equals(capability)) || 
			("getParticipantProperty".equals(capability)) || ("getParticipantVolume".equals(capability)) || 
			("incomingCallTimeout".equals(capability)) || ("leaveCall".equals(capability)) || 
			("lockCall".equals(capability)) || ("muteCall".equals(capability)) || 
			("muteParticipant".equals(capability)) || ("rejectIncomingCall".equals(capability)) || 
			("removeParticipant".equals(capability)) || ("requestProviderProperties".equals(capability)) || 
			("setCallProperty".equals(capability)) || ("setModerator".equals(capability)) || 
			("setParticipantProperty".equals(capability)) || ("setParticipantVolume".equals(capability)) || 
			("setPreferredEndpoint".equals(capability)) || ("silenceParticipant".equals(capability))) { 
		    return true;
		}
		else {
		    return false;
		}
	}
    
	/**
	 * Return true if the specified capability is supported by this TCSP. This
	 * method is called only for capabilities that are tied to a particular
	 * call. For instance, if the service provider supports the ability to put
	 * calls on hold, but cannot place all calls on hold, then calling
	 * isCapabilitySupported("hold") will result in true, and a call to
	 * isCapabilitySupported("hold", someCallId) will return true only if that
	 * call can be placed on hold. Capability types cannot be dynamically added
	 * at runtime. The set of available capabilities in the ClickToCall SPI must
	 * be known at development time. Conference calls support more capabilities
	 * than other types of calls, so a supported capability from the server's
	 * point of view may not be a supported capability for a conference call.
	 * 
	 * @param capability
	 *            The capability to check for.
	 * @param callId
	 *            The callId returned by startCall.
	 * @return True if supported, false otherwise.
	 * @see com.ibm.collaboration.realtime.telephony.service.TelephonyServiceProvider#isCapabilitySupported(java.lang.String, com.ibm.collaboration.realtime.telephony.service.CallId)
	 */
	public boolean isCapabilitySupported(String capability, CallId callId)
	throws TelephonyServiceException {
	    if ((capability != null) && (callId != null)) {
		    // getCall dereferences callId, which is why the null checks come first. A CallId
		    // without provider data is reported as an unknown call.
		    Call call = getCall(callId);
		    if (call == null) {
		    	throw new UnknownCallException(Errors.unknown_call);
		    }
		    return call.isCapabilitySupported(capability);
		}
	    else {
	    	throw new InvalidParameterException(Errors.null_parameter);
	    }
	}

	public void conferenceCallIncoming(CallInvite cii) {
		// unsupported
	}

	public void error(int errorCode, String errorMsg, int level) {
	}

	public TelephonyInvite telephonyInviteIncoming(String communityId, String contactId, String placeId, String message, int numInvitees, String productRelease) {
	    TelephonyInviteInternal ti = null;
	    try {
			IncomingCallEvent callEvent = CallEventFactory.getInstance().createIncomingCallEvent();
			// The place id doubles as the call id. The same value later comes back to
			// connectIncomingCall and rejectIncomingCall to find the pending invitation.
			callEvent.setCallId(placeId);
			callEvent.setPlaceId(placeId);
			callEvent.setCommunityId(communityId);
			// An invitation counts as a conference only with more than one invitee.
			callEvent.setIsConferenceCall(numInvitees > 1);
			callEvent.setParticipantId(contactId);
			callEvent.setDetails(message);
		    // The pending invitation is stored before listeners are told. A listener that answers
		    // at once through connectIncomingCall or rejectIncomingCall must find it here, or
		    // sendInvitationResponse ignores the answer.
		    invitations.put(placeId, callEvent);
		    dispatchEvent(callEvent);
		    // Poll for the local user's answer until the invitation times out
		    for (int elapsed=0; elapsed < invitationTimeoutMsec; elapsed+=200) {
			    // Polls every 200 ms until a response appears or the timeout runs out. With the
			    // default 300000 ms that is at most 1500 polls, about five minutes. Only sleep
			    // time is counted, so the real wait can run a little longer.
			    Thread.sleep(200);
			    // Removing the response both reads and consumes it. Status 1 comes from
			    // connectIncomingCall and status 0 from rejectIncomingCall.
			    ti = (TelephonyInviteInternal) invitationResponses.remove(placeId);
			    if (ti != null) {
					if (ti.getStatus() == 0) {
						callEvent.setEventType("participantInviteDeclined");
						dispatchEvent(callEvent);
					}
			    	return ti;
			    }
		    }
		    // No answer within the timeout is reported to the caller as status 2, the same status
		    // addParticipants maps to participantInviteNoResponse.
		    invitations.remove(placeId);
		    invitationResponses.remove(placeId);
		    ti = new TelephonyInviteInternal();
		    ti.setStatus(2);
			callEvent.setEventType("incomingCallStale");
			dispatchEvent(callEvent);
	    }
	    catch (InterruptedException e) {
	        invitations.remove(placeId);
	        invitationResponses.remove(placeId);
	    }
	    // This is reached only when the sleep is interrupted before any response arrived. The
	    // caller then gets status 3, the status addParticipants treats as an error.
	    if (ti == null) {
	        ti = new TelephonyInviteInternal();
	        ti.setStatus(3);
	    }
	    return ti;
	}
	
	private void sendInvitationResponse(String callId, int status) {
	    // A response is recorded only while the invitation is pending. A second accept or reject
	    // for the same id finds nothing and is dropped.
	    if (invitations.remove(callId) != null) {
	    	TelephonyInviteInternal ti = new TelephonyInviteInternal();
		    ti.setStatus(status);
		    invitationResponses.put(callId, ti);
		}	    
	}
	
	private void markServiceAvailable(String communityId)
	{
		serviceAvailable = true;
		serviceCommunityId = communityId;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.tcspiServiceAvailable);
		}
		// Registering as a phone grid listener is what routes incoming invitations to
		// telephonyInviteIncoming.
		Client.getInstance().addCallObserver(this);
		ServiceEvent saEvent = CallEventFactory.getInstance().createServiceAvailableEvent();
		saEvent.setServiceType(SERVICE_TYPE);
		saEvent.setCommunityId(communityId);
		dispatchEvent(saEvent);
	}
	
	/**
	 * Forwards call events to the listeners registered with this provider.
	 */
	class CallHandler implements CallListener {

        private static final long serialVersionUID = 1L;

        public void processCallEvent(CallEvent event) {
			dispatchEvent(event);
		}
		
	}
	
	private class PersonPropertyChangeListener implements PropertyChangeListener {

		PersonPropertyChangeListener() {};

		public void propertyChange(PropertyChangeEvent event) {
			// providerEndpointChange is sent only when the directory gives a nonblank number
			// different from the one stored. The event carries no call id.
			if ("directoryInfo".equals(event.getPropertyName())) {
				DirectoryInfo dirInfo = (DirectoryInfo)event.getNewValue();
				if (dirInfo != null) {
					String telephone = (String) dirInfo.get("Telephone");
					if ((telephone != null) && (telephone.trim().length() > 0)) {
						Person person = (Person) event.getSource();
						if (person != null) {
							if (! telephone.equals(localUserPhoneNumbers.get(person.getId()))) {
								localUserPhoneNumbers.put(person.getId(), telephone);
								CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
								callEvent.setEventType("providerEndpointChange");
								dispatchEvent(callEvent);
							}
						}
					}					
				}
			}
		}
	}
	
	private class MessageEventListener extends MessageEventAdapter {
		
		MessageEventListener() {};
		
		public boolean handleMessageEvent(MessageEvent event) {
			boolean handled = false;
			// Policy changes are consumed only while the service is unavailable. Once it is
			// available, they fall through to the disconnect check and are reported as unhandled.
			if ((! serviceAvailable) && (event.matches(MessageEventConstants.PolicyChanged))) {
				if ("TcspiSvcAvail".equals(event.getProperty("policyKey"))) {
					markServiceAvailable((String) event.getProperty("connectionUID"));
				}
				handled = true;
			}
			else if (event.matches(MessageEventConstants.ImDisconnected)) {
				String communityId = (String) event.getProperty("connectionUID");
				// Only the disconnect of the community that made the service available turns it
				// off. Other disconnects are consumed without effect.
				if ((communityId != null) && communityId.equals(serviceCommunityId)) {
					serviceAvailable = false;
					serviceCommunityId = null;					
				}
				handled = true;
			}
			return handled;
		}
		
	}

}
