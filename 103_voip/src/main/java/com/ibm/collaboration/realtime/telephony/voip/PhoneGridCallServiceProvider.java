/*
 * Bridges a phone-grid Client to the telephony call-service API. initialize obtains the shared
 * Client, registers this provider as its call observer and starts it with the "port" and "oss"
 * preferences; methods that use the client need it to have run first. Incoming invites arrive
 * through conferenceCallIncoming and are kept in a static table keyed by invite UID until they are
 * accepted, connected, rejected or found stale by a polling thread. Outgoing calls come from
 * startCall. Each CallId carries its ConferenceCallImpl as provider data, which getCall unwraps
 * for per-call operations. Results reach CallListeners through listenerManager, and
 * PhoneGridExceptions are rethrown as TelephonyServiceExceptions by throwException.
 */
package com.ibm.collaboration.realtime.telephony.voip;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.ConferenceCallImpl;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.servicehub.IInitializable;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.service.AbstractVoiceChatServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.ListenerManager;
import com.ibm.collaboration.realtime.telephony.voip.strings.Errors;
import com.ibm.collaboration.realtime.telephony.voip.strings.LogMessages;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.osgi.util.NLS;

/**
 * The client, the invite table and the availability flag are static, so every instance shares
 * them. The listener manager, the initialized flag and the device controller belong to each
 * instance.
 */
public class PhoneGridCallServiceProvider extends AbstractVoiceChatServiceProvider implements PhoneGridListener,
																							IInitializable {
	
	/**
	 * The logger is named after the package, so it is shared with any other class that asks for
	 * that package name.
	 */
	static final Logger logger = Logger.getLogger(PhoneGridCallServiceProvider.class.getPackage().getName());

	/**
	 * Stays null until initialize runs. destroy, getServiceVersion, setIncomingCallTimeoutSeconds
	 * and the other methods that dereference it need that call first.
	 */
	protected static Client pg = null;
	/**
	 * Written only inside initialize under this instance's lock. updateUdpPort reads it to decide
	 * whether a new port is also pushed to the running client.
	 */
	boolean initialized = false;
	
	/**
	 * Created lazily by getVoiceChatDeviceController under the instance lock, so one controller is
	 * reused for each provider instance.
	 */
	private PGAudioDeviceController audioDeviceController = null;
	
	/**
	 * Does nothing; the real setup is done by initialize.
	 */
	public void init() {
	}
	
	/**
	 * Always throws, so callers never run the code after it. A SERVER_ERROR code has its message
	 * replaced with err_server_instance before it is wrapped. Other codes keep the client's own
	 * message.
	 */
	protected void throwException(PhoneGridException e) throws TelephonyServiceException {
		if (e.getCode() == PhoneGridException.SERVER_ERROR) { 
			e.setMessage(Errors.err_server_instance);
		}
		throw new TelephonyServiceException(e);
	}

	/**
	 * Returns null for every telephony invite, whatever its arguments.
	 */
	public TelephonyInvite telephonyInviteIncoming(String communityId, String contactId,
			String meetingName, String message, int numInvitees, String productRelease) {
		return null;
	}

	public void telephonyInviteCancelled(String placeId) {
	}
	/**
	 * Can be called more than once. A call after a success returns inside the lock and sends no
	 * second availability event. If the client fails to start, throwException leaves initialized
	 * false, so no event is sent and a later call tries again.
	 */
	public void initialize() throws TelephonyServiceException {
		synchronized(this) {
			if (initialized) {
				return;
			}
			try {
				// The "gips_debug" preference is passed to the client factory. The same Client
				// instance is later reached through Client.getInstance() in updateUdpPort.
				pg = Client.getInstance(VoipPlugin.getDefault().getPluginPreferences().getBoolean("gips_debug"));
				pg.addCallObserver(this);
				Preferences prefs = VoipPlugin.getDefault().getPluginPreferences();
				int port = prefs.getInt("port");
				boolean oss = prefs.getBoolean("oss");
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.initializing_pg, String.valueOf(port), String.valueOf(oss)));
				}
				// The client starts on the preferred port, and voice activity detection is turned
				// on once it is running.
				pg.init(port, oss);
				pg.toggleVAD(true);
				// Set only after init succeeds. Nothing shown sets it back to false, and destroy
				// leaves it as it is.
				serviceAvailable = true;
				initialized = true;
			} catch (PhoneGridException e) {
				throwException(e);
			}
		}

		// Runs outside the synchronized block, so listeners are notified without this provider's
		// lock held.
		ServiceEvent event = CallEventFactory.getInstance().createServiceAvailableEvent();
		event.setServiceType(SERVICE_TYPE); 
		listenerManager.dispatchEvent(event);
	
		// Posts a message event with gipsAudioPlayerAvailable set to "true" through the shared
		// MessageProcessor, for consumers outside this provider.
		MessageEvent me = new MessageEvent(MessageEventConstants.GipsAudioPlayerAvailable);
		me.setProperty("gipsAudioPlayerAvailable", "true");
		MessageProcessor messageProcessor = MessageProcessor.getInstance();	
		messageProcessor.postMessageEvent(me);
	}
	
	private static boolean serviceAvailable = false;
	/**
	 * Pending CallInvites keyed by invite UID. Entries are added on an incoming invite and removed
	 * on accept, connect or reject, or by the stale check in the watcher thread.
	 */
	private static Hashtable invites = new Hashtable();

	// The callService-specific call listener
	protected ListenerManager listenerManager = new ListenerManager();
	
	/**
	 * Looks up the call with getCall, so an unknown or null CallId fails with unknown_call before
	 * the client is asked. removeModerator works the same way with false.
	 */
	public void addModerator(CallId callId, String participantId) throws TelephonyServiceException {
		try {
			getCall(callId).setModerator(participantId, true);
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}
	public void removeModerator(CallId callId, String participantId) throws TelephonyServiceException {
		try {
			getCall(callId).setModerator(participantId, false);
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}
	
	/**
	 * Stores the invite, tells listeners about it and then starts a watcher thread for it. The
	 * media type uses the invite's own flags first, then the place lookup, and falls back to
	 * voice. For example, an invite flagged as neither video nor audio, for a place that
	 * TelephonyCoreUtil reports as a video place, is raised as a video call.
	 */
	public void conferenceCallIncoming(final CallInvite cii) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.conf_call_incoming, cii.getInviter(), cii.getPlaceId()));
		}
		
		invites.put(cii.getUID(), cii);

		IncomingCallEvent event = CallEventFactory.getInstance().createIncomingCallEvent();
		event.setEventType("incomingCall");
		event.setCallId(cii.getUID());
		
		String placeId = cii.getPlaceId();
		// Do the best we can to set the incoming event so the call can be accepted in a UI
		if (cii.isVideoCall()) {
			event.setIsVideoCall(true);
		}
		else if (cii.isAudioCall()) {
			event.setIsVoiceChat(true);
		}
		else if (TelephonyCoreUtil.isVideoPlace(placeId, cii.getCommunityId())) {
			event.setIsVideoCall(true);
		}
		else {
			event.setIsVoiceChat(true);
		}
		event.setPlaceId(placeId);
		event.setCommunityId(cii.getCommunityId());
		// A call is flagged as a conference whenever the invite is not a one-to-one call.
		event.setIsConferenceCall(!cii.is1on1Call());
		// For a SIP call the details carry the inviter. For any other call they carry the
		// invitation message.
		if (cii.isSIPCall()) {
			event.setDetails(cii.getInviter());
		} else {
			event.setDetails(cii.getInvitationMessage());
		}
		event.setParticipantId(cii.getInviter());
		// Any Throwable from a listener is caught and dropped, so the watcher thread below still
		// starts.
		try {
			listenerManager.dispatchEvent(event);
		} catch (Throwable tr) {
		}
		// Polls until the invite is no longer valid, then reports it as stale or declined
		new Thread() {
			public void run() {
				// Checks every 200 ms. An interrupt is ignored and the loop keeps polling until
				// the invite stops being valid.
				while (cii.isValid()) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				// An invite that expired without an answer is removed from the table, so later
				// accept or connect calls with its UID fail as unknown. Its details carry the call
				// owner, not the invitation message.
				if (!cii.isAnswered()) {
					invites.remove(cii.getUID());
					IncomingCallEvent event = CallEventFactory.getInstance().createIncomingCallEvent();
					event.setEventType("incomingCallStale");
					event.setCallId(cii.getUID());
					event.setPlaceId(cii.getPlaceId());
					event.setCommunityId(cii.getCommunityId());
					event.setDetails(cii.getCallOwner());
					event.setParticipantId(cii.getInviter());
					if (cii.isVideoCall()) {
						event.setIsVideoCall(true);
					}
					else {
						event.setIsVoiceChat(true);
					}
					try {
						listenerManager.dispatchEvent(event);
					} catch (Throwable tr) {
					}
				}
				// Cannot fire together with the stale branch, because that branch requires the
				// invite to be unanswered. An invite that was answered and accepted raises no
				// event here.
				if (cii.isAnswered() && !cii.isAccepted()) {
					IncomingCallEvent event = CallEventFactory.getInstance().createIncomingCallEvent();
					event.setEventType("participantInviteDeclined");
					event.setCallId(cii.getUID());
					event.setPlaceId(cii.getPlaceId());
					event.setCommunityId(cii.getCommunityId());
					event.setDetails(cii.getCallOwner());
					event.setParticipantId(cii.getInviter());
					if (cii.isVideoCall()) {
						event.setIsVideoCall(true);
					}
					else {
						event.setIsVoiceChat(true);
					}
					try {
						listenerManager.dispatchEvent(event);
					} catch (Throwable tr) {
					}
				}
			}
		}.start();
	}
	
	/**
	 * The invite is removed before accept runs, so it is gone from the table even if accept
	 * throws. Each current listener is wrapped with the invite's UID. Listeners added later are
	 * not part of this call. The returned CallId uses the conference's UID and carries the
	 * ConferenceCall as provider data for getCall.
	 */
	public CallId acceptIncomingCall(String callId) throws TelephonyServiceException {
		if (invites.containsKey(callId)) {
			try {
					
				List listeners = listenerManager.getListeners();
				PGCallListener[] pls = new PGCallListener[listeners.size()];
				
				for (int i=0; i < listeners.size(); ++i) {
					CallListener cl = (CallListener) listeners.get(i);
					pls[i] = new PGCallListener(cl, callId);
				}

				CallInvite ci = (CallInvite)invites.remove(callId);
				ConferenceCall cc = ci.accept(pls);
				// addParticipants reads "placeId" back from the call to build user invitations.
				cc.setProperty("placeId", ci.getPlaceId());// keeps track of placeId for this call
				return new CallId( cc.getUID(), cc);
			} catch (PhoneGridException e) {
				throwException(e);
				return null;
			}
		}
		throw new TelephonyServiceException(com.ibm.collaboration.realtime.telephony.core.strings.Errors.unknown_call);
	}
	
	/**
	 * On a failed connect the call is destroyed with false before the exception is rethrown, so
	 * the CallId should not be reused.
	 */
	public void connectCall(CallId callId, CallOptions options)
	throws TelephonyServiceException {
		try {
			getCall(callId).connect();
		} catch (PhoneGridException e) {
			getCall(callId).destroy(false);
			throwException(e);
		}
	}
	
	/**
	 * Accepts and connects in one step. On failure it undoes only as far as it got: if accept
	 * returned a call, that call is destroyed; if accept itself failed, the invite is rejected. In
	 * both cases the invite has already left the table.
	 */
	public CallId connectIncomingCall(String callId, CallOptions options) throws TelephonyServiceException {
		ConferenceCall cc = null;
		if (invites.containsKey(callId)) {
			CallInvite ci = (CallInvite)invites.remove(callId); 
			try {
				
				List listeners = listenerManager.getListeners();
				PGCallListener[] pls = new PGCallListener[listeners.size()];
				for (int i=0; i < listeners.size(); ++i) {
					CallListener cl = (CallListener) listeners.get(i);
					pls[i] = new PGCallListener(cl, callId);
				}

				cc = ci.accept(pls);
				cc.setProperty("placeId", ci.getPlaceId());// keeps track of placeId for this call
				cc.connect();
				return new CallId( cc.getUID(), cc);
			} catch (PhoneGridException e) {
				if (cc != null)
					cc.destroy(false);
				else
				{
					ci.reject();
				}
				throwException(e);
				return null;
			}
		}
		throw new TelephonyServiceException(com.ibm.collaboration.realtime.telephony.core.strings.Errors.unknown_call);
	}
	
	/**
	 * An unknown or already handled UID is ignored and raises no exception. A known one is removed
	 * and rejected at once.
	 */
	public void rejectIncomingCall(String callId) {
		if (invites.containsKey(callId)) {
			CallInvite ci = (CallInvite)invites.remove(callId); 
			ci.reject();
				
			List listeners = listenerManager.getListeners();
			PGCallListener[] pls = new PGCallListener[listeners.size()];				
			for (int i=0; i < listeners.size(); ++i) {
				CallListener cl = (CallListener) listeners.get(i);
				pls[i] = new PGCallListener(cl, callId);
			}			
		}
	}

	/**
	 * Shuts down the shared client but leaves initialized and serviceAvailable unchanged.
	 */
	public void destroy() throws TelephonyServiceException {
		try {
			pg.destroy();
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}
	 
	/**
	 * Client errors are turned into ServiceErrorEvents. Level 0 maps to "severe" and any other
	 * level to "unknown". For example, error(SERVER_ERROR, "x", 1) gives severity "unknown" with
	 * err_server_instance as details instead of "x".
	 */
	public void error(int errorCode, String errorMsg, int level) {
		ServiceErrorEvent event = CallEventFactory.getInstance().createServiceErrorEvent();
		event.setErrorCode(Integer.toString(errorCode));
		if ( level == 0) {
			event.setSeverity("severe");
		} else {
			event.setSeverity("unknown");
		}
		if (errorCode == PhoneGridException.SERVER_ERROR) { 
			event.setDetails(Errors.err_server_instance);								
		} else {
			event.setDetails(errorMsg);
		}
		
		try {
			listenerManager.dispatchEvent(event);
		} catch (Throwable tr) {
		}
	}
	
	/**
	 * Requires options properties holding both "communityId" and "placeId"; otherwise it throws
	 * InvalidParameterException before the client is touched. Unlike the incoming paths, listeners
	 * here are wrapped with the placeId, because no call UID exists yet.
	 */
	public synchronized CallId startCall(List calleeAddresses, CallOptions options)
			throws TelephonyServiceException {
	
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.start_call, calleeAddresses.toString()));
		}
		
		Properties properties = options.getProperties();
		if ((properties == null) || 
			(properties.getProperty("communityId") == null) ||
			(properties.getProperty("placeId") == null)) {

			throw new InvalidParameterException(com.ibm.collaboration.realtime.telephony.core.strings.Errors.null_parameter);
		}
		String placeId = properties.getProperty("placeId");
		CallId ci = null;
		ConferenceCall cc = null;
		try {
			List listeners = listenerManager.getListeners();
			PGCallListener[] pls = new PGCallListener[listeners.size()];
			for (int i=0; i < listeners.size(); ++i) {
				CallListener cl = (CallListener) listeners.get(i);
				pls[i] = new PGCallListener( cl, placeId);
			}

			CommunityInternal community = CommunityUtil.getCommunity(properties.getProperty("communityId"));

			// The callee list must hold only Strings. toArray into a String[] throws
			// ArrayStoreException for any other element type.
			cc = pg.createConference(community, (String[])calleeAddresses.toArray(new String[calleeAddresses.size()]), true, 2, null, pls, placeId);
			ci = new CallId(cc.getUID(), cc );
			cc.setProperty("placeId", placeId);
			String invitationMessage = properties.getProperty("invitationMessage");
			// Only a non-blank invitation message is stored. addParticipants later appends it to
			// each user invitation.
			if (invitationMessage != null && invitationMessage.trim().length() > 0) {
				cc.setProperty("invitationMessage", invitationMessage);
			}
			cc.connect();
			return ci;
		} catch (PhoneGridException e) {
			// A conference that was created but failed to connect is destroyed before the
			// exception is rethrown.
			if ( cc != null )
				cc.destroy(false);
			throwException(e);
		}
		return ci;
	}
	
	/**
	 * Builds a new player each time and shares the static client with it.
	 */
	public MediaPlayer getAudioPlayer(CallId callId) throws TelephonyServiceException {
		return new PGAudioPlayer(callId, pg);
	}

	public synchronized VoiceChatDeviceController getVoiceChatDeviceController()
			throws TelephonyServiceException {
		if (audioDeviceController == null) {
			audioDeviceController = new PGAudioDeviceController(pg);
		}
		return audioDeviceController;
	}
	
	/**
	 * Integer division truncates; for example, a 2500 ms timeout is reported as 2 seconds.
	 */
	public int getIncomingCallTimeoutSeconds() throws TelephonyServiceException {
		return pg.getIncomingCallTimeoutMs() / 1000;
	}
	/**
	 * The list holds the single pattern "*.wav".
	 */
	public List getSupportedRecordingFileTypes() throws TelephonyServiceException {
		// Only .wav supported
		Vector l = new Vector();
		l.add("*.wav");
		return l;
	}
	public void pauseCall(CallId callId) throws TelephonyServiceException {
		try {
			getCall(callId).pause();
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}
	public void resumeCall(CallId callId) throws TelephonyServiceException {
		try {
			getCall(callId).resume();
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}
	/**
	 * A null CallId or null provider data throws unknown_call with the CallId's text appended.
	 * Provider data of any other type fails the cast with ClassCastException; isValid(CallId)
	 * checks the same condition without throwing.
	 */
	protected static ConferenceCallImpl getCall(CallId callId) throws TelephonyServiceException {
		ConferenceCallImpl cc = null;
		if (callId != null) {
			cc = (ConferenceCallImpl) callId.getProviderData();
		}
		if (cc != null) {
			return cc;
		} else {
			throw new TelephonyServiceException(com.ibm.collaboration.realtime.telephony.core.strings.Errors.unknown_call + " " + callId);
		}
	}
	
	public boolean isValid(CallId callId) {
		boolean rc = false;
		if ( callId != null && callId.getProviderData() != null &&
			callId.getProviderData() instanceof ConferenceCallImpl ) {
			rc = true;
		}
		return rc;
	}
	
	/**
	 * True only for invites still pending in the table. It becomes false once an invite is
	 * accepted, connected, rejected or found stale.
	 */
	public boolean isValid(String callId) {
		return invites.containsKey(callId);
	}
	
	/**
	 * Registers another observer directly on the shared client, alongside this provider.
	 */
	public void addPhoneGridListener(PhoneGridListener listener) {
		pg.addCallObserver(listener);
	}
	
	// recording
	public void startRecording(CallId callId, String filename, boolean compress) throws TelephonyServiceException {
		try {
			getCall(callId).startRecordingCall(filename, compress);
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}
	
	/**
	 * Unlike startRecording, this has no PhoneGridException handler; only getCall's own exception
	 * can come out of it.
	 */
	public void stopRecording(CallId callId) throws TelephonyServiceException {
		getCall(callId).stopRecordingCall();
	}
	
	/**
	 * Added listeners are picked up only by calls created or accepted afterwards, because each
	 * call gets its PGCallListener array when it is built.
	 */
	public synchronized void addListener(CallListener listener)
			throws TelephonyServiceException {
		listenerManager.addListener(listener);
	}
	

	public void removeListener(CallListener listener)
			throws TelephonyServiceException {
		listenerManager.removeListener(listener);
	}
	
	/**
	 * Each address is handled on its own. A URI containing "sip:" anywhere is invited over SIP
	 * after a participantAdded event. Any other address is invited through its community, unless
	 * the participant ID is null or is this user's own ID. A PhoneGridException for one address
	 * becomes a participantInviteError event and the loop goes on. An unknown CallId stops the
	 * whole loop.
	 */
	public void addParticipants(CallId callId, List addresses) throws TelephonyServiceException {
		
		for (Iterator i = addresses.iterator(); i.hasNext();) {
			
			Address address = (Address)i.next();
			String participantId = address.getParticipantId();
			String addressUri = address.getAddressUri();
			String placeId = (String)getCall(callId).getProperty("placeId");
			try {
				if ((addressUri != null ) && (addressUri.indexOf("sip:") != -1)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridCallServiceProvider_6, 
								new Object[] {address.getParticipantId(), address.getParticipantName(), placeId}));
					}
					ParticipantAddedEvent event = CallEventFactory.getInstance().createParticipantAddedEvent();
					event.setParticipantId(participantId);
					event.setDisplayName(address.getParticipantName());
					event.setCallId(callId.getId());
					event.setEventType("participantAdded");
					event.setAddressUri(addressUri);
					try {
						listenerManager.dispatchEvent(event);
					} catch (Throwable e) {
						// On the SIP path a failing listener is logged at SEVERE, and the SIP
						// invite is still sent.
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
					
					getCall(callId).inviteSIP(addressUri, participantId, address.getParticipantName());
				} else {
					String communityHost = CommunityUtil.getCommunityHost(address.getCommunityId());
					// The assert only runs when assertions are enabled. Otherwise a null host is
					// passed on to inviteUser.
					assert(communityHost != null);
					if ((participantId != null) && !participantId.equals(getCall(callId).getCommunity().getUserId())) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridCallServiceProvider_10, 
									new Object[] {participantId, communityHost, placeId}));
						}
						ParticipantAddedEvent event = CallEventFactory.getInstance().createParticipantAddedEvent();
						event.setParticipantId(participantId);
						event.setCallId(callId.getId());
						event.setDisplayName(participantId);
						event.setEventType("participantAdded");
						event.setAddressUri(addressUri);
						try {
							listenerManager.dispatchEvent(event);
						} catch (Throwable tr) {
						}
	
						CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
						callEvent.setEventType("participantConnecting");
						callEvent.setCallId(callId.getId());
						callEvent.setParticipantId(participantId);
						callEvent.setAddressUri(addressUri);
						try {
							listenerManager.dispatchEvent(callEvent);
						} catch (Throwable tr) {
						}
	
						// The invitation string is prefix + placeId + suffix. For example, an
						// audio call in place "p1" with stored message "hi" sends "audio:p1::hi".
						// The "video:" prefix is used when the call is a video call or the URI
						// starts with "video:".
						String prefix = null;
						String suffix = "";
						ConferenceCallImpl cc = getCall(callId);
						if (cc.isVideoCall() || (addressUri != null && addressUri.indexOf("video:") == 0)) {
							prefix = "video:";
						}
						else {
							prefix = "audio:";
						}
						String invitationMessage = (String)getCall(callId).getProperty("invitationMessage");
						if (invitationMessage != null && invitationMessage.trim().length() > 0) {
							suffix = "::" + invitationMessage;
						}
						
						cc.inviteUser(participantId, communityHost, address.getCommunityId(), prefix + placeId + suffix);
					}
				}
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, NLS.bind(LogMessages.info_could_not_invite, participantId), e);
				}
				CallEvent event = CallEventFactory.getInstance().createCallEvent();
				event.setParticipantId(participantId);
				event.setCallId(callId.getId());
				event.setDetails(e.getMessage());
				event.setEventType("participantInviteError");
				listenerManager.dispatchEvent(event);
			}
		}
	}

	/**
	 * callTerminated is dispatched before the call is destroyed, so listeners get it even if
	 * getCall then fails for an unknown CallId.
	 */
	public void endCall(CallId callId) throws TelephonyServiceException {
		dispatchCallEvent("callTerminated", callId.getId());
		getCall(callId).destroy(true);
	}

	/**
	 * Read from a static on Client, so it does not depend on initialize.
	 */
	public int getMaximumUsers() throws TelephonyServiceException {
		return Client.getMaxCallers();
	}
	
	public double getParticipantVolume(CallId callId, String participantId) throws TelephonyServiceException {
		return getCall(callId).getChannelOutputVolume(participantId);
	}
	
	public String getServiceVersion() throws TelephonyServiceException {
		return pg.getPhoneGridVersion();
	}
	
	public boolean isServiceAvailable() {
		return serviceAvailable;
	}
	
	/**
	 * Muting this user's own ID mutes the local microphone. Any other ID mutes that remote user.
	 */
	public void muteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		try {
			if (participantId.equals(getCall(callId).getCommunity().getUserId())) {
				getCall(callId).muteMicrophone();
			} else {
				getCall(callId).muteUser(participantId);
			}
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}
	
	public void removeParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		try {
			getCall(callId).kickUser(participantId);
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}
	
	/**
	 * The first failed kick throws and stops the loop. Users already kicked stay removed.
	 */
	public void removeParticipants(CallId callId, List participantIds) throws TelephonyServiceException {
		for (Iterator i = participantIds.iterator(); i.hasNext();) {
			try {
				getCall(callId).kickUser((String)i.next());
			} catch (PhoneGridException e) {
				throwException(e);
			}
		}
	}
	
	public void setCallProperty(CallId callId, String propName, String propValue) throws TelephonyServiceException {
		getCall(callId).setProperty(propName, propValue);
	}
	
	/**
	 * Seconds are converted to milliseconds in int arithmetic, so values above 2,147,483 seconds
	 * overflow.
	 */
	public void setIncomingCallTimeoutSeconds(int timeout) throws TelephonyServiceException {
		pg.setRingTimeoutMs(timeout * 1000);
	}
	
	/**
	 * Participant properties live in the call's own property map under the key participantId + ":"
	 * + propName; for example, "u1" and "role" give "u1:role". A call property set with that exact
	 * name refers to the same entry.
	 */
	public void setParticipantProperty(CallId callId, String participantId, String propName, String propValue) throws TelephonyServiceException {
		getCall(callId).setProperty(participantId + ":" + propName, propValue);
	}
	
	public Object getParticipantProperty(CallId callId, String participantId, String propName) throws TelephonyServiceException {
		return getCall(callId).getProperty(participantId + ":" + propName);
	}
	
	/**
	 * Always throws UnsupportedCapabilityException, and this capability is not listed in
	 * isCapabilitySupported.
	 */
	public void setParticipantsProperty(CallId callId, List participantIds, String propName, String propValue) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException();
	}
	
	public void setParticipantVolume(CallId callId, String participantId, double volume) throws TelephonyServiceException {
		getCall(callId).setChannelOutputVolume(participantId, volume);
	}
	
	public void unmuteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		try {
			if (participantId.equals(getCall(callId).getCommunity().getUserId())) {
				getCall(callId).unmuteMicrophone();
			} else {
				getCall(callId).unmuteUser(participantId);
			}
		} catch (PhoneGridException e ) {
			throwException(e);
		}
	}
	
	/**
	 * This user's own ID is skipped so the local microphone stays live. If muting any other
	 * participant fails, the exception ends the method before callMuted is sent.
	 */
	public void muteCall(CallId callId) throws TelephonyServiceException {
		String[] callers = getCall(callId).getCallers();
		
		for (int counter = 0; counter < callers.length; counter++) {
			logFine("Caller = " + callers[counter]);
			
			// We should not mute the caller, as we would be muting the microphone entirely.  We'll handle
			// this by not mute the caller when muting the call for all
			if (!callers[counter].equals(getCall(callId).getCommunity().getUserId())) {
				muteParticipant(callId, callers[counter]);
			}
		}
		
		dispatchCallEvent("callMuted", callId.getId());
	}
	
	/**
	 * Unlike muteCall, this also covers this user's own ID, so unmuteParticipant turns the local
	 * microphone back on.
	 */
	public void unmuteCall(CallId callId) throws TelephonyServiceException {
		String[] callers = getCall(callId).getCallers();

		for (int counter = 0; counter < callers.length; counter++) {
			logFine("Caller = " + callers[counter]);
			
			unmuteParticipant(callId, callers[counter]);
		}

		dispatchCallEvent("callUnmuted", callId.getId());
	}
	
	/**
	 * Always offers one endpoint: the computer, marked as video-capable and not user-defined.
	 */
	public List getEndpoints() throws TelephonyServiceException {	
		EndpointDescriptor endpoint = CallFactory.getInstance().createEndpointDescriptor("com.ibm.collaboration.realtime.telephony.voip.Computer");
		endpoint.setLabel(Messages.computer);
		endpoint.setDescription(Messages.computer_as_phone);
		endpoint.setIsTelephone(false);
		endpoint.setIsVideoDevice(true);
		endpoint.setIsComputer(true);
		endpoint.setIsUserDefined(false);

		Vector endpoints = new Vector();
		endpoints.add(endpoint);
		
		return endpoints;
	}
	
	/**
	 * The audio port is stored under the "port" preference, the same key initialize reads at
	 * startup. setVideoPort uses "videoPort".
	 */
	public void setAudioPort(String udpPort) throws TelephonyServiceException {
		updateUdpPort("port", udpPort);
	}
	
	public void setVideoPort(String udpPort) throws TelephonyServiceException {
		updateUdpPort("videoPort", udpPort);
	}

	/**
	 * Only the listed names return true. Any other string, and null, returns false, because equals
	 * is called on the literals.
	 */
	public boolean isCapabilitySupported(String capability) {
		
		if("addParticipant".equals(capability) ||
			"conferenceCall".equals(capability) ||
			"acceptIncomingCall".equals(capability) ||
			"connectIncomingCall".equals(capability) ||
			"detectVoiceActivity".equals(capability) ||
			"getEndpoints".equals(capability) ||
			"getParticipantProperty".equals(capability) ||
			"getParticipantVolume".equals(capability) ||
			"muteCall".equals(capability) ||
			"muteParticipant".equals(capability) ||
			"playAudioFile".equals(capability) ||
			"rejectIncomingCall".equals(capability) ||
			"removeParticipant".equals(capability) ||
			"setAudioPort".equals(capability) ||
			"setCallProperty".equals(capability) ||
			"setModerator".equals(capability) ||
			"setParticipantProperty".equals(capability) ||
			"setParticipantVolume".equals(capability) ||
			"setVideoPort".equals(capability) ||
			"audioDeviceControl".equals(capability) ||
			"incomingCallTimeout".equals(capability) ||
			"pauseCall".equals(capability)) {
			return true;
		}
		else {
			return false;
		}
	}

	//helper method
	private void dispatchCallEvent(String eventType, String callId) {
		CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
		callEvent.setEventType(eventType);
		callEvent.setCallId(callId);
		try {
			listenerManager.dispatchEvent(callEvent);
		} catch (Throwable tr) {
		}
	}
	
	private void logFine(String text) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(text);
		}
	}

	/**
	 * Does nothing when "ignorePortPolicy" is true or when the value matches the stored one.
	 * Otherwise the new value is saved first, and then pushed to the running client only if this
	 * instance is initialized. For example, changing "port" from "4000" to "5000" saves it and
	 * calls updateAudioPort(5000). A non-numeric value is still saved, but parseInt fails and only
	 * a stack trace is printed.
	 */
	private void updateUdpPort(String portName, String portValue) {
		Preferences prefs = VoipPlugin.getDefault().getPluginPreferences();
		String oldPort = prefs.getString(portName);
		boolean ignorePolicy = prefs.getBoolean("ignorePortPolicy");
		if (!ignorePolicy && (! portValue.equals(oldPort))) {
			prefs.setValue(portName, portValue);
			VoipPlugin.getDefault().savePluginPreferences();
			
			try {
				int newPort = Integer.parseInt(portValue);
				if (initialized) {	
					if (portName.compareTo("port") == 0) {
						Client.getInstance().updateAudioPort(newPort);
					} else if (portName.compareTo("videoPort") == 0) {
						Client.getInstance().updateVideoPort(newPort);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Plays through a player built with a null CallId, so it is not tied to any call. A
	 * TelephonyServiceException from play is rethrown unchanged.
	 */
	public void playAudioFile(String filePath) throws TelephonyServiceException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "playfile = " + filePath);
		}
		try{
			PGAudioPlayer player = new PGAudioPlayer(null, pg);
			player.play(filePath);
		} catch (TelephonyServiceException e) {
			throw e;
		}
	}
}
