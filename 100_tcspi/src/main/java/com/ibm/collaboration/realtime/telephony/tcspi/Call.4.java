package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateMessage;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.ibm.collaboration.realtime.util.ProductVersion;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Call extends Properties implements Capability {
	private static final Logger logger = Logger.getLogger(Call.class.getPackage().getName());
	private static final String CNAME = Call.class.getName();
	
	private String id;
	
	private String moderatorId;
	
	private String localUserId;
	private Properties properties;
	
	/**
	 * Order matters: the two-party SIP path reads index 0 and index 1.
	 */
	private final List initialAddresses = new ArrayList();
	private transient TCSPICallServiceProvider service;
	
	private transient ConferenceController conferenceController;
	private transient ConferenceControllerListener conferenceControllerListener;
	
	private boolean ready = false;
	private boolean joinFromStartCall = false;
	private boolean startCalled = false;
	private String legacyClientIncluded = null;
	private String serviceProviderId = null;
	private int mediaFlag = 1;

	private String meetingRoomId = null;
	private String encryptionKey = null;

	/**
	 * Guards the change to callStarted in the dial responses together with participant property
	 * processing.
	 */
	private Object lockProcessParticipantProperty = new Object();
	
	// SIP trunking related fields
	private boolean isSIPTrunkingCall = false;
	
	// cached call events, dispatched in place of addParticipant once the call is ready
	private ArrayList<CallEvent> delayedCallEvents = null;
	
	// used for first party SIP, because after we dial the first party we do not know
	// if we should dial second party using sip or pstn
	private boolean delayCreateConference = false;
	private boolean callStartPending = false;
	private boolean callStarted = false;
	private boolean delayCallStartedUntilConnecting = false;
	private boolean isJoinWithDeviceCall = false;
	
	private TelephonyInviteInfo telephonyInviteInfo = null;
	
	private boolean placeJoined = false;
	private boolean joinFromJoinConf = false;
	private boolean isNeededToRejoinPlace = true;
	class UsersInPlace {
		private String participantID;
		private String displayName;
		private boolean isConnected;

		public UsersInPlace(String participantId, String displayName) {
			this.participantID = participantId;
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
		@Override
		public boolean equals(Object obj) {
			// Equality goes by participant id only, so the id must be non-null. List lookups and
			// removals match by id.
			return this.getParticipantID().equals(((UsersInPlace)obj).getParticipantID());
		}
		public boolean isConnected() {
			return isConnected;
		}
		public void setConnected(boolean isConnected) {
			this.isConnected = isConnected;
		}
		
	}
	private List<UsersInPlace>  listOfUsersInPlace = new ArrayList<UsersInPlace>();
	private boolean isRoomOwner = false;
	private boolean isAutoMute = false;
	private boolean isLectureStyle = false;

	/**
	 * Runs at most once per call because of ready. It acts only for a call started here, a call
	 * not joined through a place, or a join from a conference.
	 */
	protected void processCallReady() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.Call_40 + getId());
		}
		if (!ready) {
			if (joinFromStartCall || !placeJoined || joinFromJoinConf) {

				ready = true;

				if (encryptionKey == null) {
					encryptionKey = (String) properties.getProperty("EncryptionKey");
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(
								Level.FINE,
								CNAME,
								"processCallReady",
								"Encryption key not set. Key found in Call properties: "
										+ (encryptionKey != null));
					}
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "processCallReady",
								"Encryption key already set.");
					}
				}

				boolean muteLocked = false;
				if (isModerator(localUserId)) {
					
					String muteLockedProperty = (String) properties.getProperty("MuteLock");

					if (muteLockedProperty != null) {

						// Only the exact, case-sensitive string "true" locks muting; any other
						// non-null value means false.
						muteLocked = muteLockedProperty.equals(Boolean.TRUE.toString());

						if (logger.isLoggable(Level.FINER)) {
							logger.logp(Level.FINER, CNAME, "processCallReady",
								"Conference MuteLock is " + muteLockedProperty + ", so setting CALL_MUTE_LOCKED_PROPERTY to "
								+ muteLocked);
						}

						// MuteLocked and lecture style are written only by the client that started
						// the call.
						if (joinFromStartCall) {
							setProperty(
								"com.ibm.telephony.conferencing.property.MuteLocked",
								Boolean.toString(muteLocked));
							isLectureStyle = muteLocked;
						}
					}
					
					String autoMuteProperty = (String) properties.getProperty("AutoMute");

					if (autoMuteProperty != null) {

						boolean autoMute = autoMuteProperty.equals(Boolean.TRUE.toString());

						if (logger.isLoggable(Level.FINER)) {
							logger.logp(Level.FINER, CNAME, "processCallReady",
								"Conference AutoMute is " + autoMuteProperty + ", so setting CALL_AUTO_MUTE_PROPERTY to "
								+ autoMute);
						}

						// && binds tighter than ||, so the room owner writes AutoMute either on
						// its own start, or when not mute-locked and the conference value differs
						// from isAutoMute.
						if (isRoomOwner && (!muteLocked && isAutoMute != autoMute || joinFromStartCall)) {
							setProperty(
								"com.ibm.telephony.conferencing.property.AutoMute",
								Boolean.toString(autoMute));
						} else if (!isRoomOwner && service.getPlaceMonitor(getId()) != null && (!muteLocked && service.getPlaceMonitor(getId()).isAutoMute != autoMute || joinFromStartCall)) {
							setProperty(
									"com.ibm.telephony.conferencing.property.AutoMute",
									Boolean.toString(autoMute));
						}
					}

				}

				// The version is "release,buildTag", for example release "8.5" with tag "B12"
				// gives "8.5,B12". Nothing is sent when the release is null.
				String clientVersion = ProductVersion.getRelease();
				if (clientVersion != null) {
					clientVersion += ("," + ProductVersion.getCoreBuildTag());

					setParticipantProperty(
							localUserId,
							"com.ibm.telephony.conferencing.property.ClientVersion",
							clientVersion);
				}

				// if mojo, update our application level properties
				if (meetingRoomId != null && localUserId.equals(moderatorId)) {

										TelephonyInviteInfo tii = new TelephonyInviteInfo(
																								null, 
                               													this.getId(), 
                               													this.getInvitiationMessage(), 
                               													initialAddresses.size(),
                               													ProductVersion.getRelease(), 
                               													mediaFlag, 
                               													meetingRoomId, 
                               													this.serviceProviderId,
                               													moderatorId,
                               													encryptionKey);

					String tiiString = tii.toStreamString();
					if (logger.isLoggable(Level.FINER)) {
						logger.logp(
								Level.FINER,
								CNAME,
								"processCallReady",
								"Setting TelephonyInviteInfo property to "
										+ tiiString);
					}

					setProperty(
							"ConferenceInvitationInfo",
							tiiString				
							);
				}

				// Whenever meetingRoomId is set, the controller must be a
				// PlacesConferenceController or this cast fails.
				if (meetingRoomId != null) {
						((PlacesConferenceController)conferenceController).dispatchAddedUserEvents();
				}

				// reset ended state
				if (startCalled) {
					// startCalled is set by startConference, so CallEnded is reset only for a call
					// this client started.
					setProperty("com.ibm.telephony.conferencing.property.CallEnded",
							"false");
				}

				// dispatch CallEvent if legacy client included
				if (legacyClientIncluded == null && !isSIPTrunkingCall) {
					legacyClientIncluded = includesLegacyClient(initialAddresses);
				}
				// If a legacy client is present and no external provider is used, this sends an
				// error, then callTerminated, then removes the local user and leaves. No initial
				// participants are added.
				if (legacyClientIncluded != null && !usingExternalServiceProvider()) {
					logger.logp(Level.SEVERE, CNAME, "processCallReady",
							LogMessages.cannot_include_legacy_client);
					ServiceErrorEvent callEvent = (ServiceErrorEvent) CallEventFactory
							.getInstance()
							.createServiceErrorEvent();
					callEvent.setCallId(this.id);
					callEvent
							.setErrorCode("com.ibm.telephony.conferencing.error.NonSoftphoneClientNotIncluded1");
					callEvent
							.setDetails(getErrorMessageText(callEvent.getErrorCode()));
					callEvent.setSeverity("severe");
					dispatchEvent(callEvent);

					CallEvent terminatedEvent = (CallEvent) CallEventFactory.getInstance()
							.createCallEvent();
					terminatedEvent.setEventType("callTerminated");
					terminatedEvent.setParticipantId(localUserId);
					dispatchEvent(terminatedEvent);

					removeParticipant(localUserId);

					leave();
				} else {
					if (usingExternalServiceProvider() && !isSIPConference()) {
						CallEvent callEvent = (CallEvent) CallEventFactory
								.getInstance().createCallEvent();
						callEvent.setEventType("callReady");
						dispatchEvent(callEvent);
					}
	
					if (initialAddresses != null) {
						logger.logp(
								Level.FINER,
								CNAME,
								"processCallReady",
								"Going to call addParticipant with each participant in initialAddresses");
						for (Iterator it = initialAddresses.iterator(); it
								.hasNext();) {
							boolean callAddParticipant = true;
							Address address = (Address) it.next();
	
							// a participant with a cached event gets that event dispatched
							// instead of being added again
							if (delayedCallEvents != null) {
								int found = -1;
								// The loop stops at the first event whose participant id matches
								// the address.
								for (int j = 0; found < 0
										&& j < delayedCallEvents.size(); j++) {
									if (address.getParticipantId().equals(
											delayedCallEvents.get(j)
													.getParticipantId())) {
										found = j;
									}
								}
								if (found >= 0) {
									callAddParticipant = false;
									if (logger.isLoggable(Level.FINEST)) {
										logger.logp(
												Level.FINEST,
												CNAME,
												"processCallReady",
												"Dispatching cached CallEvent for "
														+ address
																.getParticipantId()
														+ " for call with id="
														+ getId());
									}
									dispatchEvent(delayedCallEvents.get(found));
									delayedCallEvents.remove(found);
								}
							}
	
							if (callAddParticipant) {
								if (logger.isLoggable(Level.FINER)) {
									logger.logp(Level.FINER,CNAME,"processCallReady",
											"Calling addParticipant for participant "
													+ address
															.getParticipantId()
													+ " for call with id="
													+ getId());
								}
								addParticipant(address);
							}
						}
					}
					// Join-with-device calls are not resumed here.
					if (!isJoinWithDeviceCall) {
						resume();
					}
					// Users who entered the place before the call was ready are replayed last,
					// after the initial participants.
					processParticipantAddedForEarlyUsers();
				}
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine(LogMessages.Call_41);
			}
		}
	}
	
	/**
	 * Each early user is replayed as entered, and also as connected if so marked. A failure for
	 * one user does not stop the rest.
	 */
	private void processParticipantAddedForEarlyUsers ()
	{
		if (this.listOfUsersInPlace != null && this.listOfUsersInPlace.size() > 0) 
		{
			for (UsersInPlace user : listOfUsersInPlace) {
				try {
					processParticipantEntered(user.getParticipantID(), user.getDisplayName());
					CallEvent callEvent;
					if (user.isConnected()) {
						callEvent = (CallEvent) CallEventFactory
								.getInstance().createCallEvent();
						callEvent.setEventType("participantConnected");
						callEvent.setParticipantId(user.getParticipantID());
						dispatchEvent(callEvent);
					}
				}catch (Exception e) {}
			}
		}
	}
	
	protected void processPlaceLeft(ConferenceControllerEvent controllerEvent) {
		System.out.println("*********** process place left in call.java");
		int errorCode = controllerEvent.getReason();

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(
					Level.FINE,
					CNAME,
					"processPlaceLeft",
					"Place Left. Reason is "
							+ PlacesConferenceController
									.getServiceErrorMnemonic(errorCode) + "(0x"
							+ Integer.toHexString(errorCode) + ")");
		}

		// Only this reason code ends the call; other reasons are only logged.
		if (errorCode == 17432576) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processPlaceLeft",
						"Place left. Going to terminate call.");
			}
			CallEvent callEvent = (CallEvent) CallEventFactory.getInstance()
					.createCallEvent();
			callEvent.setEventType("callTerminated");
			callEvent.setParticipantId(localUserId);

			dispatchEvent(callEvent);

			PlaceMonitor placeMonitor = null;
			com.ibm.collaboration.realtime.telephony.Call call = null;
			try {
				call = CallFactory.getInstance()
						.createCallManager().getCall(getId());
			} catch (Exception e) {
				call = null;
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processPlaceLeft",
						"place left. Found associated Call object for placeId "
								+ getId() + " is " + (call != null));
			}

			if (call == null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "processPlaceLeft",
							"place left. No Call object for placeId " + getId()
									+ ". Calling leave");
				}
				// Leaves before handing the event to the place monitor or rejoining.
				leave(true, true);

				placeMonitor = (PlaceMonitor) service.getPlaceMonitor(getId());
							
				if (placeMonitor != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "processPlaceLeft",
								"place left. Found PlaceMonitor. Calling its processPlaceLeft");
					}
					placeMonitor.processPlaceLeft(controllerEvent);
				} else {
					if (meetingRoomId != null && isRoomOwner && isNeededToRejoinPlace )
					{
						System.out.println("********** rejoining after place left");
						// The place state and invite info are cleared, and the old listener
						// removed, so events from the left conference no longer reach this call
						// before joinPlace.
						placeJoined = false;
						telephonyInviteInfo = null;
						conferenceController.leaveConference();
						conferenceController.removeConferenceControllerListener(conferenceControllerListener);
						joinPlace();
					}
				}

			}

		}
	}

	protected void processDialMeResponse(ConferenceControllerEvent controllerEvent) {
		String errString = controllerEvent.getErrorCode();

		String number = controllerEvent.getNumber();
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processDialMeResponse",
					"DialMe Response responseCode=" + errString + ", number="
							+ number);
		}

		// The flag is cleared before taking the lock, so only the first dial response after a
		// start acts and any later one does nothing.
		if (callStartPending) {
			callStartPending = false;
			synchronized (lockProcessParticipantProperty) {
				// If the local user is not yet connecting or connected, callStarted is deferred
				// through delayCallStartedUntilConnecting instead of being set now.
				if (isConnecting(localUserId) || isConnected(localUserId)) {
					callStarted = true;
					if (logger.isLoggable(Level.FINER)) {
						logger
								.logp(
										Level.FINER,
										CNAME,
										"processDialMeResponse",
										"Set callStartPending to false, callStarted to true. Calling processCachedPropertiesWaitingForCallStart");
					}
					(this).processCachedPropertiesWaitingForCallStart();
				} else {
					delayCallStartedUntilConnecting = true;
				}
			}

		}
	}

	protected void processDialUserResponse(ConferenceControllerEvent controllerEvent) {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processDialUserResponse",
					"DialUser Response");
		}

		if (callStartPending) {
			callStartPending = false;
			// Same rule as processDialMeResponse: the first response ends the pending state, and
			// the lock keeps this step ordered with participant property processing.
			synchronized (lockProcessParticipantProperty) {
				if (isConnecting(localUserId) || isConnected(localUserId)) {
					callStarted = true;
					if (logger.isLoggable(Level.FINER)) {
						logger
								.logp(
										Level.FINER,
										CNAME,
										"processDialUserResponse",
										"Set callStartPending to false, callStarted to true. Calling processCachedPropertiesWaitingForCallStart");
					}
					(this).processCachedPropertiesWaitingForCallStart();
				} else {
					delayCallStartedUntilConnecting = true;
				}
			}
		}
	}
	
	/**
	 * Posts a place create message with a null invite list; displayName is set only when given.
	 */
	public static void joinPlaceViaChat(String placeId, String chatId, String displayName, String[] participantList )
    {
    	ManyToManyCreateMessage creq = new ManyToManyCreateMessage();
    	creq.setCommunityId(chatId);
    	if (displayName != null)
    		creq.setProperty("displayName", displayName);
    	creq.setPlaceId(placeId);
    	creq.setInviteList(null);
    	creq.post();
    }

	protected void processConferenceReady() {

		if (joinFromStartCall) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processConferenceReady",
						"Conference with Id " + getId()
								+ " ready. Going to start conference");
			}
			String conferenceDocument = createConferenceDocument();
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(conferenceDocument);
			}

			Address firstPartyAddress = null;
			// A two-party call on a non-default service provider whose first address is a SIP URI
			// delays the conference and invites the address at index 1 first.
			if (serviceProviderId != null && (!serviceProviderId.equals("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService" )) && initialAddresses.size() == 2) {
				// two party call whose first party may be SIP; the system property
				// "tcspi.call.allow_external_sip_use_pt_to_pt" skips the proxy registration check
				String firstUri = ((Address) initialAddresses
						.get(0)).getAddressUri();
				if (isSipUri(firstUri)) 
				{
					boolean allowSIPP2P = true;
					// Only the exact value "true" of this system property skips the proxy
					// registration check; anything else requires the URI to be registered.
					if (System.getProperty ("tcspi.call.allow_external_sip_use_pt_to_pt", "false").equals(Boolean.TRUE.toString()) == false)
					{
						allowSIPP2P = isUriRegisteredWithOurProxy(firstUri);
					}						
					if (allowSIPP2P)	
					{
						if (logger.isLoggable(Level.FINE)) {
							logger.logp(Level.FINE, CNAME,
								"processConferenceReady",
								"Because 2 party call with first party SIP, setting delayCreateConference=true");
						}
						delayCreateConference = true;
						firstPartyAddress = (Address) initialAddresses
								.get(1);
					}
				}
			}
			
			// A meeting room id of "*" clears the room and forces an immediate startConference,
			// even on the delayed SIP path.
			if (meetingRoomId !=null && meetingRoomId.equals("*"))
			{
				meetingRoomId = null;
				delayCreateConference = false;
			}
			if (!delayCreateConference) {
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, CNAME, "processConferenceReady",
						"Calling startConference");
				}
				startConference (conferenceDocument);	
			}
			else 
			{
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "processConferenceReady",
							"Because 2 party call with first party SIP, delaying start conference until we know whether other party is SIP");
				}
				
				if (encryptionKey == null) {
					encryptionKey = (String) properties.getProperty("EncryptionKey");
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(
								Level.FINE,
								CNAME,
								"processConferenceReady",
								"Encryption key not set. Key found in Call properties: "
										+ (encryptionKey != null));
					}
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "processConferenceReady",
								"Encryption key already set.");
					}
				}

				// The delayed path loads the encryption key with the same rule as processCallReady
				// before inviting.
				inviteParticipant(firstPartyAddress, true, true);
			}


		}
	}
	
	private void startConference (String xmlString)
	{
		conferenceController.startConference(
				(String) properties.getProperty("moderatorId"),
				(String) properties.getProperty("ClientId"),
				(String) properties.getProperty("ClientPassword"),
				xmlString);
		// Set after the controller call; processCallReady reads it to reset CallEnded.
		startCalled = true;
		setCustomProperties();
	}

    protected void processServiceError(int code, String message, String details) 
    {
    	// The int code is passed as its decimal string, with null for the third argument.
    	processServiceError(""+code, message, null, details);
    }
}
