/*
 * Connects the generic softphone interface to a native media framework reached through
 * MFWJNIService. Requests such as register, answer, hold, video changes and disconnect are passed
 * to the native layer, and its callbacks arrive in processPLCMEvent, where they become
 * SoftphoneEvent or MediaEvent objects for the registered listeners. Registration builds an
 * MFWSIPRegistrationDTO from the SIP URI, the passed properties, preferences and community media
 * policies. That DTO waits in a pending cache until the native success callback names it, and then
 * moves to MFWRegistrationManager. Per-call state lives as MFWCallDTO records in MFWCallManager,
 * which both the request methods and the callback handler read and update. init must run before
 * any other method, and after uninit shuts the executors down, dispatch drops events.
 */
package com.ibm.collaboration.realtime.telephony.mfw.sip;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWCallDTO;
import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWSIPRegistrationDTO;
import com.ibm.collaboration.realtime.telephony.mfw.dto.SIPProperties;
import com.ibm.collaboration.realtime.telephony.mfw.events.MFWEvent;
import com.ibm.collaboration.realtime.telephony.mfw.events.MFWEventListner;
import com.ibm.collaboration.realtime.telephony.mfw.exception.MFWErrorEventListener;
import com.ibm.collaboration.realtime.telephony.mfw.jni.MFWCallBack;
import com.ibm.collaboration.realtime.telephony.mfw.jni.MFWJNIService;
import com.ibm.collaboration.realtime.telephony.mfw.util.MFWConstants;
import com.ibm.collaboration.realtime.telephony.mfw.util.MFWUtil;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.softphone.Softphone;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneEvent;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneException;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneListener;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaException;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaManager;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaManagerListener;
import com.ibm.collaboration.realtime.telephony.softphone.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.softphone.strings.Messages;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.ibm.collaboration.realtime.telephony.tcspi.turn.TURNAuthTokenManager;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.SAMLLoginHelper;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.PACHelper;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * Serves as the Softphone used by callers and as a media-manager listener. initInternal also
 * registers it with the native callback hub, so native events reach it through processPLCMEvent.
 */
public class MFWSipController implements Softphone, MediaManagerListener, MFWEventListner {
	
	private final static String CNAME = MFWSipController.class.getName();

	private final static Logger LOGGER = LoggingUtil.LOGGERMFW;
	
	/**
	 * Facade to the native framework that the call, hold, video, DTMF and unregister requests
	 * below go through.
	 */
	private MFWJNIService plcmJniService = MFWJNIService.getInstance();

	/**
	 * Callback hub: initInternal registers this controller and the error listener with it, and
	 * uninit unregisters both.
	 */
	private MFWCallBack plcmCallBack = MFWCallBack.getInstance();
	
	/**
	 * Created anew in each initInternal with a reference to this controller, so the instance
	 * uninit unregisters is the one registered last.
	 */
	private MFWErrorEventListener errorEventListner = null;
	
	/**
	 * Confirmed registrations keyed by proxy user name; within this class only the
	 * register-success callback adds entries.
	 */
	private MFWRegistrationManager registrationManager = MFWRegistrationManager.getInstance();
	
	/**
	 * Call records keyed by call id string, read and updated by both the request methods and
	 * processPLCMEvent.
	 */
	private MFWCallManager callManager = MFWCallManager.getCallManager();
	
	/**
	 * Hold handshake: executeHoldinSync puts false and waits on this map, and the HOLD callback
	 * puts true and notifies. Every access holds the map's monitor.
	 */
	private Map<String, Boolean> holdCallMap = new HashMap<String, Boolean> ();
	
	/**
	 * Null until init creates it; dispatch tasks read it later on executor threads.
	 */
	private List<SoftphoneListener> phoneListeners = null;
	
	private MediaManager mediaMgr = null;

	private Properties config = null;
	
	/**
	 * Registration requests already sent but not yet confirmed or refused. The regID in native
	 * register callbacks is matched against their proxy user name.
	 */
	private List<MFWSIPRegistrationDTO> tempRegistrationsCache = null;

	/**
	 * Sends the built registration request; set in initInternal.
	 */
	MFWRegistration plcmRegistration = null;
	
	/**
	 * Created by initInternal from sip.request.queue.size and shut down by uninit.
	 */
	private ExecutorService requestExecutor = null;
	
	/**
	 * Runs the media-session releases that removeCall queues.
	 */
	private ExecutorService msgExecutor = null;
	
	/**
	 * Runs the listener notifications that dispatch queues; once it is shut down, dispatch drops
	 * events.
	 */
	private ExecutorService eventExecutor = null;
	
	/**
	 * Does no set-up; init must be called before any other method.
	 */
	public MFWSipController(){
		
	}
	
	/**
	 * Rejects the call named by callId through rejectSUTLiteCall, passing the remote URI without
	 * brackets, and always returns an empty string. sessionId, formatID and message are not read.
	 */
	@Override
	public String message(String sessionId, String remoteUri, String callId, String formatID, String message) throws SoftphoneException {
		/**
		 * strip a leading "<" and a trailing ">" from remoteUri.
		 */
		if (remoteUri != null && remoteUri.startsWith("<")) {
			// substring(1, length) drops only the first character. Example: "<x>" becomes "x>"
			// here, and the next step turns it into "x".
			remoteUri = remoteUri.substring(1, remoteUri.length());
		}
		if (remoteUri != null && remoteUri.endsWith(">")) {
			remoteUri = remoteUri.substring(0, remoteUri.length() - 1);
		}
	
		plcmJniService.rejectSUTLiteCall(callId, remoteUri);
		return "";
	}

	/**
	 * Returns null without placing a call; outgoing calls are started through startFPCCCall.
	 */
	@Override
	public String connect(String regId, String to, String contact, String media) throws SoftphoneException {
		return null;
	}
	
	/**
	 * Returns false without answering. Answering goes through the five-argument overload, which
	 * also carries the call type and SRTP details.
	 */
	@Override
	public boolean answer(String callId) throws SoftphoneException {
		return false;
	}
	
	/**
	 * Answers an incoming call or a pending media change in the given call type (0 video, 1 audio,
	 * as the rest of the class uses them).
	 */
	public boolean answer(String sessionId, int callType,String srtpKey,String cryptoSuite, String token) throws SoftphoneException {
		boolean result = false;
		
		try {
			LOGGER.fine(CNAME + " " + "answer" + " callId " + sessionId + " callMode " + callType);
			// The mode and SRTP details are stored on the call first. This lets startVideo and
			// stopVideo later answer a media-change request with the same key, suite and token.
			callManager.updateCallMode(sessionId, callType);
			callManager.updateSRTPDetails(sessionId, srtpKey, cryptoSuite, token);
			// sessionId must be the numeric call handle in text form; MFWUtil.stringtoInt turns it
			// back into the handle.
			plcmJniService.answer(MFWUtil.stringtoInt(sessionId),callType,srtpKey,cryptoSuite,token);
			
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "answer", e.toString(), e);
			throw new SoftphoneException(e);
		}
		// Returns false on success as well; callers learn of a failure only through the
		// SoftphoneException.
		return result;
	}

	/**
	 * Places an outgoing call from registration regId to the SIP URL "to" in the given call mode.
	 * The native layer returns the new call's numeric handle, which becomes its call id.
	 */
	public int startFPCCCall(String regId, String to, int callMode) throws SoftphoneException {

		int result = 0;
		
		try {
			LOGGER.fine(CNAME + " " + "startFPCCCall" + " callerRegId " + regId + " calleeSIPURL " + to + " callMode " + callMode);

			result = plcmJniService.startFPCCCall(regId, to, callMode);
			
			// A result of -1 means the native layer could not start the call. The thrown exception
			// is caught below, logged and wrapped once more in a SoftphoneException.
			if (-1 == result) {
				throw new SoftphoneException();
			}
			
			// Example: handle 7 is tracked under call id "7", the form that later requests turn
			// back into 7 through MFWUtil.stringtoInt.
			String callId = String.valueOf(result);	
	        MFWCallDTO call = new MFWCallDTO(callId);
			callManager.addCall(callId, call);
			
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "startFPCCCall", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return result;
	}

	/**
	 * Rejects an incoming call and returns false even when the decline succeeds. sessionId must
	 * parse as an int, otherwise the NumberFormatException is wrapped in a SoftphoneException.
	 */
	@Override
	public boolean decline(String sessionId) throws SoftphoneException {
		boolean result = false;
		
		try {
			plcmJniService.decline(Integer.parseInt(sessionId));
			
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "decline", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return result;
	}

	/**
	 * Ends a call and always returns true. Native errors are logged but never reach the caller.
	 */
	@Override
	public boolean disconnect(String callId) throws SoftphoneException {
		int result = 0;

		
		try {
			if (callId != null) {
				// For a null, unknown or already removed call id, all native cleanup is skipped
				// and the method still returns true.
				MFWCallDTO call = (MFWCallDTO) callManager.getAllCalls().get(callId);
				if (call != null) {
					
					// The flags are read before the call is removed and reset, because the video
					// teardown below needs the state the call had while it was live. Call mode 0
					// is the video mode.
					boolean isCallModeVideo = (call.getCallMode() == 0);
					boolean isCallConnected = call.isCallConnected();
					boolean isVideoCallActive = call.isVideoCallActive();
					boolean hasRemoteCanvas = (call.getRemoteCanvas() == null) ? false : true;
					
					callManager.removeCall(callId);
					
					call.setCallConnected(false);
					call.setVideoCallActive(false);
					
					// Media statistics collection is stopped before any stream is torn down.
					plcmJniService.stopCollectingMediaStats(MFWUtil.stringtoInt(callId));
					
					
					// Video teardown runs only for a connected video call that startVideo
					// activated and gave a remote canvas. For audio calls and video never shown,
					// only the plain disconnect follows.
					if ((isCallModeVideo) 
							&& (isCallConnected) 
							&& (isVideoCallActive)
							&& (hasRemoteCanvas)) {
						plcmJniService.stopVideoAtDisconnect(MFWUtil.stringtoInt(callId), call);
						
					}
					
					plcmJniService.disconnect(MFWUtil.stringtoInt(callId));
					
				}
			}
		} catch (Throwable e) {
			// Failures are logged at FINEST only and are swallowed.
			LOGGER.logp(Level.FINEST, CNAME, "disconnect", e.toString(), e);
		} finally {
			// Removes the call id even when the lookup failed or threw, so the call manager keeps
			// no stale entry. On the normal path this repeats the removal above.
			callManager.removeCall(callId);
		}
		return true;
	}

	/**
	 * Does not contact the native layer: it reports a status text and a CALL_CANCELLED event to
	 * listeners and returns true.
	 */
	@Override
	public boolean cancel(String callId) throws SoftphoneException {
		int result = 0;
		
		try {
			// dispatchPhoneStatus runs the listeners on this thread before dispatch even queues
			// the event, so listeners see the status text first.
			dispatchPhoneStatus(NLS.bind(Messages.cancelling_call, callId));
			dispatch(new SoftphoneEvent(SoftphoneEvent.CALL_CANCELLED, callId, "", "", "", ""));
			
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "cancel", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return true;
	}

	/**
	 * With hold true, the caller is blocked until the native hold callback arrives or about three
	 * seconds pass. With hold false, the call is resumed without waiting.
	 */
	@Override
	public boolean pause(String callId, boolean hold) throws SoftphoneException {	
		boolean success = false;
		int result = 0;
		
		try {
			if (hold) {
				executeHoldinSync(callId);
			} else {
				plcmJniService.resumeCall(callId);
			}
			success = true;
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "pause", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return success;
	}

	/**
	 * Delegates to the media manager. Before init mediaMgr is null, and the resulting exception is
	 * wrapped in a SoftphoneException.
	 */
	@Override
	public boolean muteAudio(String callId, boolean mute) throws SoftphoneException {		
		boolean success = false;
		int result = 0;
		
		try {
			mediaMgr.muteAudio(callId, mute);
			success = true;
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "muteAudio", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return success;
	}

	/**
	 * Mutes or unmutes video and returns true only for a known call in mode 0. Unknown calls and
	 * audio calls return false.
	 */
	@Override
	public boolean muteVideo(String callId, boolean mute) throws SoftphoneException {
		boolean success = false;
		
		try {
			/**
			 * Applies to video calls only; ignored for audio-only calls.
			 */
			MFWCallDTO call = callManager.getMFWCallDTO(callId);
			// Recording videoPaused lets the UAS_CONNECTED handler in processPLCMEvent mute video
			// again when the call reconnects, for example after a hold and resume.
			if (call != null && call.getCallMode() == 0){
			        mediaMgr.muteVideo(callId, mute);
			        if (mute) {
			        	call.setVideoPaused(true);
			        } else {
			        	call.setVideoPaused(false);
			        }
			        success = true;
			}
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "muteVideo", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return success;
	}

	/**
	 * Returns false for a null call id or one the call manager does not track, without asking the
	 * media manager.
	 */
	@Override
	public boolean hasAudio(String callId) throws SoftphoneException {
		boolean result = false;
		
		try {
			if ( (callId != null) && callManager.containsKey(callId) ) {
				result = mediaMgr.hasAudio(callId);
			}
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "hasAudio", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return result;
	}

	/**
	 * Uses the same guard as hasAudio and asks the media manager about video.
	 */
	@Override
	public boolean hasVideo(String callId) throws SoftphoneException {
		boolean result = false;
		
		try {
			if ( (callId != null) && callManager.containsKey(callId) ){
				result = mediaMgr.hasVideo(callId);
			}
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "hasVideo", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return result;
	}

	/**
	 * Uses the same guard as hasAudio and asks the media manager about DTMF support.
	 */
	@Override
	public boolean hasDTMF(String callId) throws SoftphoneException {
		boolean result = false;
		
		try {
			if ( (callId != null) && callManager.containsKey(callId) ){
				result = mediaMgr.hasDTMF(callId);
			}
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "hasDTMF", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return result;
	}

	/**
	 * Reports every call id as valid without a lookup.
	 */
	@Override
	public boolean isValid(String callId) {
		return true;
	}

	/**
	 * Always false; this class tracks connection through MFWCallDTO.isCallConnected, which the
	 * connected callbacks in processPLCMEvent set.
	 */
	@Override
	public boolean isEstablished(String callId) throws SoftphoneException {
		return false;
	}

	/**
	 * Forwards the DTMF code to the native layer; hasDTMF is not consulted first.
	 */
	@Override
	public void sendDTMF(String callId, int dtmf) throws SoftphoneException {
		
		LOGGER.fine("sending the DTMF code :: " + dtmf + " callId :: " + callId);
		
		try {
			plcmJniService.sendDTMF(callId, dtmf);
			
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "sendDTMF", e.toString(), e);
			throw new SoftphoneException(e);
		}
	}

	/**
	 * Starts playback through the media manager with the fixed extra arguments 1.0f, 0L and -1L;
	 * MediaException propagates unchanged.
	 */
	@Override
	public void startPlayback(String callId, String fileName) throws MediaException {
		mediaMgr.startPlayback(callId, fileName, 1.0f, 0L, -1L);
		
	}

	/**
	 * Passes the request straight to the media manager; MediaException propagates unchanged.
	 */
	@Override
	public void startRecording(String callId, String fileName, OutputStream outStream, boolean mixed) throws MediaException {
		mediaMgr.startRecording(callId, fileName, outStream, mixed);
		
	}
	
	
	
	/**
	 * Passes the request straight to the media manager; MediaException propagates unchanged.
	 */
	@Override
	public void stopRecording(String callId) throws MediaException {
		mediaMgr.stopRecording(callId);		
	}

	/**
	 * Must run before any other method. It stores the configuration, creates the listener list and
	 * calls initInternal, which sets up the pending cache, callbacks, executors and media manager.
	 */
	@Override
	public void init(Properties _config) throws SoftphoneException {
		config = _config;
		
		// Vector synchronizes each add, remove and get, which matters because dispatch reads the
		// list on executor threads.
		phoneListeners = new Vector<SoftphoneListener> (1);
		
		try {
			initInternal();
		} catch (SoftphoneException ex) {
			throw ex;
		}		
	}

	/**
	 * Reverses init. It drops registrations, pending registrations and calls without notifying
	 * anyone, unregisters both callback listeners and shuts the executors down.
	 */
	@Override
	public void uninit() throws SoftphoneException {
		// Cleared first, so event tasks still queued find the list empty when they run and deliver
		// nothing.
		phoneListeners.clear();
		
		uninitInternal(false);
		
		// init creates new pools and registers the callback listeners again, so the current ones
		// are released here.
		plcmCallBack.unregisterPLCMEventListener(this);
		plcmCallBack.unregisterPLCMEventListener(errorEventListner);
		// shutdown lets queued tasks finish but accepts no new ones. dispatch checks isShutdown
		// and returns early, so later events are dropped instead of making submit throw
		// RejectedExecutionException.
		if (requestExecutor != null) {
			requestExecutor.shutdown();
		}
		if (msgExecutor != null) {
			msgExecutor.shutdown();
		}
		if (eventExecutor != null) {
			eventExecutor.shutdown();
		}
	}

	/**
	 * This ten-argument variant does nothing; registration goes through the overload that also
	 * takes the SIP properties.
	 */
	@Override
	public void registerProxy(String authUserId, String authenticationToken, String authTokens, String userId, String serverAddress, int expires, int qValue, 
		String cookie, String community, String listeningAddress) throws SoftphoneException {
	}

	/**
	 * Registers, re-registers or unregisters one SIP identity. Success or failure of a new
	 * registration arrives later as a native callback handled in processPLCMEvent.
	 */
	public void registerProxy(String authUserId, String authenticationToken, String authTokens, String userId, String serverAddress, int expires, int qValue, 
		String cookie, String community, String listeningAddress, Properties properties) throws SoftphoneException {
		try {
			// Guarded because logRegistrationParams builds a masked string from every parameter.
			if (LOGGER.isLoggable(Level.FINE)) {				
				logRegistrationParams(authUserId, authenticationToken, authTokens, userId, serverAddress, expires, qValue, cookie, community, listeningAddress);
			}
			
			// append the server address as realm when the user id has none
			if (userId.indexOf('@') == -1) {
				// Example: user id "user" with server address "host" becomes "user@host". The
				// result is the key for the registration manager and the pending cache.
				userId = userId +  "@" + serverAddress;
			}
			
			boolean isRestarted = false;
			// An expires of 0 unregisters. Otherwise, only a non-null listening address that
			// differs from the stored sip.listening.address triggers a full restart; a null
			// address keeps the current one.
			if (expires == 0) {
				// expires of zero means unregister
				dispatch(new SoftphoneEvent(SoftphoneEvent.PHONE_UNREGISTERED, "", userId, serverAddress, userId, ""));
				// Listeners hear of the unregistration before unRegisterMFWUserAgent runs, even if
				// no stored registration matches this user id.
				unRegisterMFWUserAgent(community, userId);
			} else if (listeningAddress != null && !listeningAddress.equals(config.getProperty("sip.listening.address"))) {
				isRestarted = true;
				//do a complete uninit when the listening address changed
				uninitInternal(true);
				
				// Stored only after uninitInternal, so a later call with the same address takes
				// the normal path instead of restarting again.
				config.setProperty("sip.listening.address", listeningAddress);
				
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.logp(Level.FINE, CNAME,	"registerProxy", "restarted, listening address=" + listeningAddress);
				}
			} 

			// A restart forces a fresh registration even for a user id the registration manager
			// already knows. Otherwise, a repeat call for a registered identity does nothing.
			if (expires != 0 && userId != null &&
					(!registrationManager.isRegistered(userId) || isRestarted)){
				MFWSIPRegistrationDTO registartionDTO = new MFWSIPRegistrationDTO();
				try {
					// The parsed array is read by position: index 1 as the user name, 2 as the
					// host, 3 as the port and 4 as the transport.
					String[] parseSipURLString = TelephonyCoreUtil.parseSipURI(userId);
				
					// A URI without a transport takes the one MFWUtil derives from the server
					// address.
					if (parseSipURLString[4] == null || parseSipURLString[4].equalsIgnoreCase("")) {
						parseSipURLString[4] = MFWUtil.getTransportFromProxy(serverAddress);  
					} 
		         
		        	registartionDTO.setProxyUserName(userId);
	 				// regId equals the proxy user name, so the regID in native register callbacks
	 				// finds this DTO in the pending cache.
	 				registartionDTO.setRegId(userId);
	 				registartionDTO.setUserName(parseSipURLString[1]);

		        	registartionDTO.setAuthUserName(authUserId);
		        	registartionDTO.setAuthPassword(authenticationToken);
		        	
		        	// Raw UTF-8 password bytes are added only when properties is a SIPProperties
		        	// that carries a password. The string token above is set either way.
		        	byte[] authPasswordBytes = getAuthPasswordBytes(properties, "UTF-8");
		        	if (authPasswordBytes != null) {
		        		registartionDTO.setAuthPasswordBytes(authPasswordBytes);
		        	}
		        	
					// Example: host "h" and port "5061" give proxy address "h:5061"; with no port
					// it is just "h".
					if (parseSipURLString[3] != null && !parseSipURLString[3].equalsIgnoreCase("")) {
						registartionDTO.setProxyAddress(parseSipURLString[2]+":"+parseSipURLString[3]);
					} else {
						registartionDTO.setProxyAddress(parseSipURLString[2]);
					}
		        	 
		        	registartionDTO.setDomainName(parseSipURLString[2]);

			        registartionDTO.setLocalIPAddress(Preferences.getPreferences().getString("LocalIPAddress"));
			        
			        // If the transport is still null after the fallback above, TCP is used.
			        if(parseSipURLString[4] != null ){
			        	registartionDTO.setSIPTransportProtocol(parseSipURLString[4]);
			        } else {
			        	registartionDTO.setSIPTransportProtocol("TCP");
			        }
		        	 
		        	// The SIP listening port comes from the init configuration, not from the
		        	// properties argument.
		        	registartionDTO.setSIPListeningPort(config.getProperty("sip.listening.port"));
		        	
					// The community id must be on the DTO before setHTTPConnectSettings and
					// setICEConfiguration run, because both look the community up from it.
					registartionDTO.setCommunityId(community);
			   
					// Only TLS registrations get credentials here. An auth token string wins;
					// otherwise the user id and Base64 password are combined by
					// getCredentialString.
					if("tls".equalsIgnoreCase(parseSipURLString[4])){
						if(authTokens != null ){
							// strip off the cookie prefix and the closing quote
							if (authTokens.toLowerCase().startsWith("ltpatoken=\"")) {
								// Example: LtpaToken="abc" becomes abc. The prefix test ignores
								// case, and each strip runs on its own, so a lone trailing quote
								// is also removed.
								authTokens = authTokens.substring("ltpatoken=\"".length(), authTokens.length());
							}
							if (authTokens.endsWith("\"")) {
								authTokens = authTokens.substring(0, authTokens.length() - 1);
							}
							registartionDTO.setAuthTokens(authTokens);
						} else if(authUserId != null && authenticationToken != null  ){
							String credentialStr = getCredentialString(authUserId, authenticationToken);
							if(credentialStr != null){
								registartionDTO.setAuthorizationString(credentialStr);
							}
						}
						// Only TLS registrations get a certificate path and the auto-accept flag.
						setTLSCertificateDetails(registartionDTO, properties);
					} 
		        	
					// The RTP port ranges come from the init configuration, not from the
					// properties argument.
					setMediaPorts(registartionDTO);
					
		        	// setSRTPSettings marks the DTO as an SUT registration when sut.encryption is
		        	// given, and setICEConfiguration reads that mark, so this order must be kept.
		        	String srtpEncryption = setSRTPSettings(community, properties, registartionDTO);
		        	registartionDTO.setEncryptionType(srtpEncryption);
		        	
		        	//ICE configuration
		        	setICEConfiguration(registartionDTO, properties);
		        	
		        	//SIP expiration interval
		        	String expry = getSIPExpirationInterval(properties);
		        	registartionDTO.setSIPRegistrationExpirationInterval(expry);
					
					// Fixed values: an empty anonymous credential and LPR disabled.
					registartionDTO.setAnonymousCred("");
					
					registartionDTO.setLprEnable("false");
					
					// SVC and line rate come from community media policies, with defaults "true"
					// and "384".
					registartionDTO.setEnableSVC(getSVCSettingsFromPolicy(community));
					
					registartionDTO.setLineRate(getLineRateFromPolicy(community));
					
					setAVPreferredCodecList(registartionDTO, properties);
					
					//HTTP connect settings
					setHTTPConnectSettings(registartionDTO, properties);
					
					//annex B settings
					setAnnexbSettings(registartionDTO, properties);
					
					//IPV6 settings
					setIPV6Settings(registartionDTO, properties);
					
					//FIPS settings
					setFIPSSettings(registartionDTO, properties);
					
					// Cloud communities also get SAML authentication and the client SIP proxy
					// host, port and transport. getProperty gives null for any of these keys that
					// are absent.
					if(Preferences.isSmartCloud(community)){
						registartionDTO.setSAMLAuthtehticationEnabled(true);
						registartionDTO.setSAMLAuthtehticationToken(getSAMLAuthToken(community));
						
						registartionDTO.setClientSIPProxyHost(properties.getProperty("av.clientsipPRServerHost"));
						registartionDTO.setClientSIPProxyPort(properties.getProperty("av.clientsipPRServerPort"));
						registartionDTO.setClientSIPProxyTransport(properties.getProperty("av.clientsipPRServerTransportProtocol"));
					}
					LOGGER.info("dto :: " + registartionDTO); 
					// The DTO must be in the pending cache before the request goes out, because
					// the success or failure callback finds it there by regID. If sending throws,
					// the catch below takes it out again.
					tempRegistrationsCache.add(registartionDTO);
					plcmRegistration.sendReqister(registartionDTO);
				} catch (Exception e) {
					// Any failure while building or sending the registration is logged here and
					// reported to listeners as a failed registration.
					LOGGER.logp(Level.SEVERE, CNAME, "registerProxy", e.getMessage(), e);
					// A DTO without a proxy user name cannot have reached the cache, since it is
					// added only after that name is set.
					if (registartionDTO.getProxyUserName() != null) {
						tempRegistrationsCache.remove(registartionDTO);
					}
					Properties failure = new Properties();
					failure.setProperty("RegistrationFailure", "true");
					// Listeners get PHONE_UNREGISTERED with RegistrationFailure set to true, the
					// same shape the native failure callback produces, and nothing is rethrown.
					dispatch(new SoftphoneEvent(SoftphoneEvent.PHONE_UNREGISTERED, registartionDTO.getCallId(), userId, serverAddress, userId, failure));
				}
			}
		
		} catch (SoftphoneException ex){
			// A SoftphoneException is logged and rethrown unchanged; any other Throwable is
			// wrapped below.
			LOGGER.logp(Level.SEVERE, CNAME, "registerProxy", ex.getMessage(), ex);
			throw ex;
		}catch (Throwable t) {
			LOGGER.logp(Level.SEVERE, CNAME, "registerProxy", t.toString(), t);
			String msg = t.getMessage();
			// Falls back to toString when the message is null or empty, so the wrapped exception
			// always has text.
			if (msg == null || msg.equals("")) {
				msg = t.toString();
			}
			throw new SoftphoneException(msg, t);
		}
	}

	/**
	 * Not supported: always returns false.
	 */
	@Override
	public boolean subscribe(String regId, String to, String event) throws SoftphoneException {
		return false;
	}

	/**
	 * Not supported: always returns null.
	 */
	@Override
	public String message(String callId, String formatID, String message) throws SoftphoneException {
		return null;
	}

	/**
	 * Not supported: always returns null.
	 */
	@Override
	public String info(String callId, String formatID, String info) throws SoftphoneException {
		return null;
	}

	/**
	 * Not supported: the audio data is ignored.
	 */
	@Override
	public void sendAudio(String callId, byte[] data, int offset, int length, int format) throws SoftphoneException {
	}

	/**
	 * Must follow init, which creates the list; before init phoneListeners is null.
	 */
	@Override
	public void addSoftphoneListener(SoftphoneListener listener) {
		phoneListeners.add(listener);
	}

	/**
	 * Must follow init, which creates the list; before init phoneListeners is null.
	 */
	@Override
	public void removeSoftphoneListener(SoftphoneListener listener) {
		phoneListeners.remove(listener);
	}


	/**
	 * Builds the credential string used for the sip connection:
	 * userid + ":" + password, Base64 encoded.
	 * @param authUserId
	 * @param password Base64 encoded password
	 * @return credentialsStringVal, or null on error
	 */
	
	private String getCredentialString(String authUserId, String password){
		
		// Stays null when any step throws.
		String credentialsStringVal = null;
		char[] decryptedPassword;
		
		try {
			// Gives the plain password characters from the Base64 token. An empty token decodes to
			// an empty array, which leaves just the user id and a colon.
			decryptedPassword = decode(password.toCharArray());

			// Example: user id "abc" (3 chars) and a 2-char password need 3 + 1 + 2 = 6 slots.
			// Indexes 0 to 2 hold the user id, 3 the colon, and 4 to 5 the password.
			char[] combinedArray = new char[decryptedPassword.length + authUserId.length() + 1];
			int iUsrLen = 0;
			for (iUsrLen = 0; iUsrLen < authUserId.length(); iUsrLen++) {
				combinedArray[iUsrLen] = authUserId.charAt(iUsrLen);
			}
			combinedArray[authUserId.length()] = ':';
			// Slot i reads password index i minus (user length + 1), so in the example slot 4
			// reads password index 0.
			for (iUsrLen = authUserId.length() + 1; iUsrLen < combinedArray.length; iUsrLen++) {
				combinedArray[iUsrLen] = decryptedPassword[iUsrLen - (authUserId.length() + 1)];
			}
			String encodedString = new String(encode(combinedArray));
			credentialsStringVal = encodedString;
			// Both plain-text buffers are zeroed once the encoded string exists, so the clear
			// password does not stay in these arrays.
			CommunityUtil.zeroMemory(decryptedPassword);
			CommunityUtil.zeroMemory(combinedArray);
		} catch (Exception exe){
			// Any exception gives null, and registerProxy then leaves the authorization string
			// unset.
			LOGGER.warning("error getting credential value ::  " + exe);
			credentialsStringVal  = null;  
		}
		
		return credentialsStringVal;
		
	}
	/**
	 * Base64-decodes via a byte conversion and zeroes both intermediate byte arrays. A null input
	 * gives null, and an empty array is returned as the same instance.
	 */
	private char[] decode(char[] encodedPassword) {
		if (encodedPassword == null) return null;
		
		if (encodedPassword.length == 0) return encodedPassword;
		
		byte[] password = CommunityUtil.toByteArray(encodedPassword);
		byte[] decodedBytes = Base64.decodeByteArray(password);
		
		char[] decodedChars = CommunityUtil.toCharArray(decodedBytes);
		CommunityUtil.zeroMemory(password);
		CommunityUtil.zeroMemory(decodedBytes);
		return decodedChars;
	}
	
	/**
	 * The inverse of decode: converts to bytes, Base64-encodes and zeroes the intermediates, with
	 * the same handling of null and empty input.
	 */
	private static char[] encode(char[] passwd) {
		if (passwd == null) return null;
		if (passwd.length == 0) return passwd;
		
		byte[] decodedBytes = CommunityUtil.toByteArray(passwd);
		byte[] encodedBytes = Base64.encodeByteArray(decodedBytes);
		
		char[] encodedChars = CommunityUtil.toCharArray(encodedBytes);
		CommunityUtil.zeroMemory(decodedBytes);
		CommunityUtil.zeroMemory(encodedBytes);
		return encodedChars;
	}
	
	
	/**
	 * Copies the HTTP connect, PAC and proxy settings of the DTO's community into the hc fields.
	 * An exception at any step is logged and leaves the remaining hc fields unset.
	 */
	private void setHTTPConnectSettings(MFWSIPRegistrationDTO mfwdto,
			Properties p) {
		try{
			
		// When av.enableHTTPConnect is true, the HttpConnect preference decides the value.
		// Otherwise the property text itself, "false" by default, is passed on.
		String enableHttpConnectObj = p.getProperty("av.enableHTTPConnect","false");
		if(Boolean.parseBoolean(enableHttpConnectObj) == true){
			enableHttpConnectObj = Preferences.getPreferences().getString("HttpConnect");
		}
		
		mfwdto.setHcEnableHttpConnect(enableHttpConnectObj);
		
		    // Each value goes through MFWUtil.nullCheck with an empty-string default before it is
		    // set.
		    String isPACEnableStr = String.valueOf(PACHelper.isPACEnabled());
		    isPACEnableStr = MFWUtil.nullCheck(isPACEnableStr,"");
			mfwdto.setHcIsPACEnabled(isPACEnableStr);
			
			String pacFileURL = PACHelper.getPACFileURL();
			pacFileURL = MFWUtil.nullCheck(pacFileURL,"");
			mfwdto.setHcPACFileURL(pacFileURL);
		
			// The community is found by the id that registerProxy set on the DTO earlier; the
			// proxy settings come from its connection context.
			CommunityInternal currentCommunity = CommunityUtil.getCommunity(mfwdto.getCommunityId());
			String connectionTypeVal = currentCommunity.getConfig().getConnectionContext().getConnectionType();
			connectionTypeVal = MFWUtil.nullCheck(connectionTypeVal,"");
			mfwdto.setHcConnectionType(connectionTypeVal);
			
			String proxyhost = currentCommunity.getConfig().getConnectionContext().getProxyHost();
			proxyhost = MFWUtil.nullCheck(proxyhost,"");
			mfwdto.setHcProxyHost(proxyhost);
			
			String proxyserverPort = String.valueOf(currentCommunity.getConfig().getConnectionContext().getProxyPort());
			proxyserverPort = MFWUtil.nullCheck(proxyserverPort,"");
			mfwdto.setHcProxyPort(proxyserverPort);
			
			String proxyUserName = currentCommunity.getConfig().getConnectionContext().getProxyUserName();
			proxyUserName = MFWUtil.nullCheck(proxyUserName,"");
			mfwdto.setHcProxyUserName(proxyUserName);
			
			String proxyPassword = currentCommunity.getConfig().getConnectionContext().getProxyPassword();
			proxyPassword = MFWUtil.nullCheck(proxyPassword,"");
			mfwdto.setHcProxyPassword(proxyPassword);
		}catch (Exception exe){
			LOGGER.warning("error setting httpconnect settings ::  " + exe);
		}
	}

	/**
	 * Copies the preferred audio and video codec lists, empty when absent.
	 */
	private void setAVPreferredCodecList(MFWSIPRegistrationDTO mfwdto,
			Properties config) {
		String preferredAudioCodecList = config.getProperty("av.audioCodecPreferenceList","");
		mfwdto.setAudioCodecPreferenceList(preferredAudioCodecList);
		String preferredVideoCodecList = config.getProperty("av.videoCodecPreferenceList","");
		mfwdto.setVideoCodecPreferenceList(preferredVideoCodecList);
		
	}

	/**
	 * Only a case-insensitive "true" enables FIPS support. An absent property, any other text or
	 * an exception disables it.
	 */
	private void setFIPSSettings(MFWSIPRegistrationDTO registartionDTO,
			Properties config) {
	    try{
	        String FIPSEnabled = config.getProperty("av.EnableFIPSSupport","");
	        if(FIPSEnabled.equalsIgnoreCase("true")){
	            registartionDTO.setEnableFIPSSupport(true);
	        }
	        else{
	            registartionDTO.setEnableFIPSSupport(false);
	        }
	    } catch(Exception exe){
	        registartionDTO.setEnableFIPSSupport(false);
	    }
	    
	}

	/**
	 * Only a case-insensitive "true" enables IPv6. An absent property, any other text or an
	 * exception disables it.
	 */
	private void setIPV6Settings(MFWSIPRegistrationDTO registartionDTO,
			Properties config) {
	    try{
	        String ipv6Enabled = config.getProperty("av.EnableIPv6","");
	        if(ipv6Enabled.equalsIgnoreCase("true")){
	            registartionDTO.setEnableIPv6(true);
	        }
	        else{
	            registartionDTO.setEnableIPv6(false);
	        }
	    } catch(Exception exe){
	        registartionDTO.setEnableIPv6(false);
	    }
	    
	}

	/**
	 * Precedence: a non-empty sut.annexbEnable property, then av.annexbEnable from
	 * MFWUtil.getProperty, then "false".
	 */
	private void setAnnexbSettings(MFWSIPRegistrationDTO registartionDTO,
			Properties config) {
		String annexBEnable;
		
		String annexBProperty = config.getProperty("sut.annexbEnable","");
		
		if(!annexBProperty.equals("")) {
			annexBEnable = annexBProperty;
		} else {
			annexBEnable = MFWUtil.getProperty("av.annexbEnable");
			
			if(annexBEnable == null || annexBEnable.equals("")){
				annexBEnable = Boolean.FALSE.toString().toLowerCase();
			}
		}
		
		registartionDTO.setAnnexbEnable(annexBEnable);
		
	}

	/**
	 * Points the TLS certificate path at a certs folder under the plugin's state location and
	 * copies the auto-accept flag, "false" when absent.
	 */
	private void setTLSCertificateDetails(MFWSIPRegistrationDTO registartionDTO, Properties p){
		
		try{
			IPath configPath = TelephonyUIPlugin.getDefault().getStateLocation().makeAbsolute();
			// Example: "/state" becomes "/state/certs" and "/state/" becomes "/state/certs", so
			// the separator is never doubled.
			String configPathStr = configPath.toString();
			
			// the state location may or may not end with a separator
			if(configPathStr != null && !configPathStr.endsWith("/")){
				configPathStr = configPathStr + "/certs";
			} else if(configPathStr != null && configPathStr.endsWith("/")){
				configPathStr = configPathStr  + "certs";
			}
			
			
			registartionDTO.setTLSAutoCertAccept(p.getProperty("av.enableTLSCertAutoAccept","false"));
			registartionDTO.setTLSCertPath(configPathStr);
			
		}catch(Exception exe){
			// Errors go to the standard error stream rather than the logger, and neither TLS field
			// is set.
			exe.printStackTrace();
		}
		
	}

	/**
	 * Fetches a SAML token for the community. The target URL is the preference stored under the
	 * community host plus ".tageturl".
	 */
	private String getSAMLAuthToken(String community){
		String samlToken=null;
		CommunityInternal currentCommunity = CommunityUtil.getCommunity(community);
		String targetURL = currentCommunity.getHost();
		String tagetURLFromPref = getTargetURLFromPreferences(targetURL);
		samlToken = SAMLLoginHelper.getSAMLToken(currentCommunity.getConfig(), tagetURLFromPref);
		return samlToken;
	}
	
	/**
	 * Reads the preference named by the host plus the ".tageturl" suffix.
	 */
	private String getTargetURLFromPreferences(String host) {
		String retrun_tagetURl = null;
		retrun_tagetURl = Preferences.getPreferences().getString(host + ".tageturl");
		return retrun_tagetURl;
	}
	
	/**
	 * Drops all registrations, pending registrations and calls. With notify true, each
	 * registration is first reported as PHONE_UNREGISTERED, with its proxy address in both address
	 * slots. Errors are logged and not rethrown.
	 */
	private void uninitInternal(boolean notify) throws SoftphoneException  {
		LOGGER.entering(CNAME, "uninitInternal");
		
		SoftphoneEvent evt = null;
		// remove all the registered proxies
		try {
			
			// The list is fetched again on each pass, but nothing is removed inside the loop, so
			// the indexes stay valid until removeALLRegistration.
			for (int i = 0; i < registrationManager.getALLRegistraitons().size(); i++) {
				MFWSIPRegistrationDTO mfwdto = (MFWSIPRegistrationDTO) registrationManager.getALLRegistraitons().get(i);
				if (notify) {
					evt = new SoftphoneEvent(SoftphoneEvent.PHONE_UNREGISTERED, "", mfwdto.getProxyAddress(), mfwdto.getProxyAddress(), mfwdto.getProxyUserName(), "");
					dispatch(evt);
				}
			}
			
			registrationManager.removeALLRegistration();
			
			// With the pending cache cleared, a late native success for a dropped request finds no
			// DTO and is ignored.
			tempRegistrationsCache.clear();
			// remove all the calls
			callManager.clearAllCalls();
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "uninitInternal", e.toString(), e);
		}
		LOGGER.exiting(CNAME, "uninitInternal");
	}
	
	/**
	 * Must run after config is set: every executor size, the user agent and the media manager come
	 * from it.
	 */
	private void initInternal() throws SoftphoneException {
		LOGGER.entering(CNAME, "initInternal");
		LOGGER.logp(Level.CONFIG, CNAME, "initInternal", NLS.bind(LogMessages.softphone_configuration, LoggingUtil.getPropertiesAsString(config)));
		
		try {

			tempRegistrationsCache = new Vector<MFWSIPRegistrationDTO>();
			plcmRegistration = MFWRegistration.getInstance();
			// Registers this controller for native events; uninit unregisters it, so each init and
			// uninit pair balances.
			plcmCallBack.registerPLCMEventListener(this);
			
	        // error event listener
			errorEventListner = new MFWErrorEventListener(this);
			plcmCallBack.registerPLCMEventListener(errorEventListner);
			
	        //	initialize the agent
	        String agent = config.getProperty("sip.user.agent","Sametime-Softphone");

	        // Pool choice per queue: a size above 1 gives a cached pool that can run tasks in
	        // parallel; 1 or less gives a single thread that runs them in submit order. A
	        // non-numeric size throws, and init fails with SoftphoneException.
	        int msgWorkers = Integer.parseInt(config.getProperty("sip.message.queue.size","2"));
	        msgExecutor = (msgWorkers > 1) ? Executors.newCachedThreadPool() : Executors.newSingleThreadExecutor();
	        int requestWorkers = Integer.parseInt(config.getProperty("sip.request.queue.size","1"));
	        requestExecutor = (requestWorkers > 1) ? Executors.newCachedThreadPool() : Executors.newSingleThreadExecutor();
	        
	        int eventWorkers = Integer.parseInt(config.getProperty("sip.event.queue.size","2"));
	        // With the default event size of 2, dispatch tasks may run at the same time, so
	        // listeners cannot rely on receiving events in dispatch order.
	        eventExecutor = (eventWorkers > 1) ? Executors.newCachedThreadPool() : Executors.newSingleThreadExecutor();
	        
			// The caller supplies the media manager in the config under media.manager. Without it
			// mediaMgr stays null, and the init call below fails.
			this.mediaMgr = (MediaManager)config.get("media.manager");
			
			// The media session reuses the SIP listening address and the user agent name, and
			// mediaMgr.init receives them with the rest of the config.
			config.put("media.session.address", config.getProperty("sip.listening.address"));	
			config.put("media.session.name", agent);
			
			mediaMgr.init(config);
		} catch (Throwable t) {
			LOGGER.logp(Level.SEVERE, CNAME, "initInternal", t.toString(), t);
			throw new SoftphoneException(t);
		}
		LOGGER.exiting(CNAME, "initInternal");
	}
	
	/**
	 * Returns null; no call id is tracked at controller level.
	 */
	protected String getCallId(){
		return null;
	}
	
	
	/**
	 * Makes sure a call record exists, creating one for a call not seen before, then reports it to
	 * listeners with event type 2.
	 */
	private void processAck(MFWEvent event) throws Exception {
		String callId = (String) event.getEventData().get("callId");
		MFWCallDTO call = callManager.getMFWCallDTO(callId);
		if (call == null) {
			call = new MFWCallDTO(callId);
			callManager.addCall(callId, call);
		}
		dispatchPhoneEvent(event.getEventData(), 2, callId);
	}
	
	/**
	 * Adds isSipCallClosedEvent=true to the event data that listeners receive, then dispatches
	 * type 4. The call record is not removed here.
	 */
	private void processBye(MFWEvent event)  throws Exception {
		String callId = (String) event.getEventData().get("callId");
        event.getEventData().put("isSipCallClosedEvent", "true");
        dispatchPhoneEvent(event.getEventData(), 4, callId);
	}
	
	/**
	 * Reports a remote hold to listeners as type 18.
	 */
	private void processCallRemotelyHeld(MFWEvent event) throws Exception {
		String callId = (String) event.getEventData().get("callId");
		dispatchPhoneEvent(event.getEventData(), 18, callId);
	}
	
	/**
	 * Reports a resume or connect to listeners as type 19.
	 */
	private void processCallRemotelyResumed(MFWEvent event) throws Exception {
		String callId = (String) event.getEventData().get("callId");
		dispatchPhoneEvent(event.getEventData(), 19, callId);
	}
	
	/**
	 * Reports remote ringing to listeners as type 20.
	 */
	private void processCallRemotelyRingingWithoutSDP(MFWEvent event) throws Exception {
		String callId = (String) event.getEventData().get("callId");
		dispatchPhoneEvent(event.getEventData(), 20, callId);
	}
	
	/**
	 * Takes no action on the event.
	 */
	private void processCancel(MFWEvent event) throws Exception {
	}
	
	/**
	 * Creates a call record for the incoming call id and reports it as type 0. Failures are logged
	 * here and do not reach processPLCMEvent.
	 */
	private void processInvite(MFWEvent event) throws Exception {
		try{
		String callId = (String) event.getEventData().get("callId");
		MFWCallDTO call = new MFWCallDTO(callId);
		callManager.addCall(callId, call);
		dispatchPhoneEvent(event.getEventData(), 0, callId);
		}catch(Throwable e){
			LOGGER.logp(Level.SEVERE, CNAME, "processInvite", e.toString(), e);
		}
	
	}
	
	/**
	 * Delivers a status text to every listener on the caller's thread. A listener exception goes
	 * to the caller and skips the remaining listeners.
	 */
	protected void dispatchPhoneStatus(String message) {
		if (phoneListeners != null) {
			for (int i = 0; i < phoneListeners.size(); i++) {
				SoftphoneListener listener = (SoftphoneListener)phoneListeners.get(i);
				listener.phoneStatusReceived(message);
			}
		}
	}
	
	/**
	 * Wraps native event data in a SoftphoneEvent of the given type, with fixed "local" and
	 * "remote" parts, and queues it through dispatch.
	 */
	private void dispatchPhoneEvent(Object eventData,int incoming, String callId ) {
		
		// fall back to a default display name when the event carries none
		String callerDisplayName = "originator";
		// The display name is read only from a HashMap; any other data type keeps "originator".
		if(eventData instanceof HashMap<?, ?> && ((HashMap<?, ?>)eventData).containsKey("CallerDisplayName") ){
			callerDisplayName = (String)((HashMap<?, ?>)eventData).get("CallerDisplayName");
		}
		dispatch(new SoftphoneEvent(incoming, callId, "local", "remote", callerDisplayName, eventData));
	}
	
	/**
	 * Removes the call record at once but releases the media session later on the message
	 * executor, so the caller does not wait on the media manager. Release errors are logged on
	 * that thread.
	 */
	private void removeCall(final String callId) {
		if (callId != null) {
			Properties props = null;
			MFWCallDTO call = callManager.removeCall(callId);
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CNAME, "removeCall", "callId=" + callId + " call=" + call);
			}
			Runnable exec = new Runnable() {
				public void run() {
					try {
						mediaMgr.releaseSession(callId);
					} catch (Throwable e) {
						LOGGER.logp(Level.SEVERE, CNAME, "removeCall", e.toString(), e);
					}
				}
				
			};
			
			msgExecutor.submit(exec);
		} 
	}
	
	/**
	 * Queues delivery of an event to all listeners on the event executor and returns at once.
	 */
	protected void dispatch(final EventObject evt) {
		// After uninit has shut the executor down, the event is dropped without notice.
		if (eventExecutor.isShutdown()) {
			return;
		}
		Runnable exec = new Runnable() {
			public void run() {
				
				// phoneListeners is read when the task runs, so the listeners present at that time
				// are the ones notified.
				if (phoneListeners != null) {
					for (int i = 0; i < phoneListeners.size(); i++) {
						SoftphoneListener listener 	= (SoftphoneListener)phoneListeners.get(i);
						
						try {
							// MediaEvents go to mediaEventReceived; every other EventObject is
							// cast to SoftphoneEvent. Each listener has its own try, so one
							// failure does not stop delivery to the rest.
							if (evt instanceof MediaEvent) {
								listener.mediaEventReceived((MediaEvent)evt);
							} else {
								listener.phoneEventReceived((SoftphoneEvent)evt);
							}
						} catch (Throwable e) {
							LOGGER.logp(Level.SEVERE, CNAME, "dispatch", e.toString(), e);
						}
					}
				}
			}
		};
		eventExecutor.submit(exec);
	}


	/**
	 * Takes no action on the request.
	 */
	public void processRequest(SoftphoneEvent request){
		return;
	}
	
	
	/**
	 * Takes no action on media events of this type.
	 */
	public void mediaEventReceived(com.ibm.collaboration.realtime.telephony.media.MediaEvent event){
		return;
	}


	/**
	 * Null before init.
	 */
	public MediaManager getMediaManager(){
		return mediaMgr;
	}


	/**
	 * Shows video for a known call and returns true; an unknown call returns false. Failures are
	 * rethrown as SoftphoneException, unlike in stopVideo.
	 */
	public boolean startVideo(String callId, Canvas canvas, Canvas previewCanvas) throws SoftphoneException{
		boolean result = false;
		
		try  {
			MFWCallDTO call = callManager.getMFWCallDTO(callId);
			LOGGER.fine("startVideo::  " + call);
			if(call != null ){
				// Without a pending upgrade request, this side asks to switch the call to mode 0.
				// With one, the request is accepted by answering as video with the SRTP values the
				// call record holds.
				if(call.getCallMode() != 0 && !call.isMediaChangeRequest()) {
					changeCallMode(callId, 0);
					LOGGER.fine("chnage call mode to video "+callId);
					callManager.updateCallMode(callId, 0);
				}
				if(call.isMediaChangeRequest()){
					answer(callId,0,call.getSrtpKey(),call.getCryptoSuite(),call.getToken());
					 LOGGER.fine("answer as video..."+callId);
					 callManager.updateCallMode(callId, 0);
				}
				// The remote canvas and active flag set after this are what disconnect checks
				// before its video teardown.
				mediaMgr.startVideo(callId, canvas, previewCanvas);
				call.setMediaChangeRequest(false);
				// The refresh monitor is told video started before its queued events are
				// dispatched below.
				call.getRefreshMonitor().updateVideoCallStarted(callId, true);
				call.setVideoCallActive(true);
				call.setRemoteCanvas(canvas);
				call.getRefreshMonitor().dispatchEvents();
				result = true;
			}
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "startVideo", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return result;
	}


	/**
	 * Moves a call to audio (mode 1), either by switching the mode and stopping video here or by
	 * answering a pending request as audio. Errors are logged and reported as false, not thrown.
	 */
	public boolean stopVideo(String callId) throws SoftphoneException{
		boolean result = false;
				
		try {
			MFWCallDTO call = callManager.getMFWCallDTO(callId);
			LOGGER.fine("stopVideo::  " + call);
			if(call != null ){
				// The local video stop runs only on the path started from this side; when a
				// pending request is answered, mediaMgr.stopVideo is not called here.
				if(call.getCallMode() != 1 && !call.isMediaChangeRequest()) {
					changeCallMode(callId, 1);
					LOGGER.fine("chnage call mode to audio.."+callId);
					callManager.updateCallMode(callId, 1);
					call.getRefreshMonitor().updateVideoCallStarted(callId, false);
				     mediaMgr.stopVideo(callId);
				}
				if(call.isMediaChangeRequest()){
					answer(callId,1,call.getSrtpKey(),call.getCryptoSuite(),call.getToken());
					 LOGGER.fine("answer as audio..."+callId);
					 callManager.updateCallMode(callId, 1);
				}
				// The pending request flag is cleared on both paths, so a later start or stop
				// changes the mode instead of answering.
				call.setMediaChangeRequest(false);
				result = true;
			}
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "stopVideo", e.toString(), e);
		}
		return result;
	}
	
	/**
	 * Sends the layout parameters to the media manager as media event type 106 with no source and
	 * -1 as the last argument. Returns true unless that throws.
	 */
	public boolean setVideoLayout(String callId, Object[] params) throws SoftphoneException{
		int result = 0;
		
		try {
			mediaMgr.processMediaEvent(mediaMgr.createMediaEvent(106, callId, null, params, -1));
			
		} catch (Throwable e) {
			LOGGER.logp(Level.SEVERE, CNAME, "setVideoLayout", e.toString(), e);
			throw new SoftphoneException(e);
		}
		return true; 
	}

	/**
	 * Starts from the config object itself, not a copy, and merges each listener's non-null
	 * properties into it, with later listeners overriding earlier keys. The merged values
	 * therefore stay in config for later callers.
	 */
	public Properties getProperties(String callId) {
		Properties props = config;
		if (phoneListeners != null) {
        	for (int i=0; i < phoneListeners.size(); i++) {
        		SoftphoneListener listener = (SoftphoneListener)phoneListeners.get(i);
        		Properties prop = listener.getProperties(callId);
        		if (LOGGER.isLoggable(Level.FINEST)) {
        			LOGGER.logp(Level.FINEST, CNAME, "getProperties", "callId=" + callId + " listener=" + listener + " properties=" + LoggingUtil.getPropertiesAsString(prop));
        		}
        		if (prop != null){
	    			props.putAll(prop);
        		}
        	}
		} 
    	if (LOGGER.isLoggable(Level.FINE)) {
    		String deltas = LoggingUtil.getPropertiesDeltasAsString(config, props);
    		if (deltas != null) {
    			LOGGER.logp(Level.FINE, CNAME, "getProperties", "callId=" + callId + " deltas=" + deltas);
    		}
    	}
			
		return props;
	}
	
	/**
	 * Prints the configuration, the listeners and the media manager, then the media manager's own
	 * summary; the calls section prints only its heading. Any failure is logged at FINER and ends
	 * the summary early.
	 */
	public void writeSummary(PrintWriter pw) {
		
		try {
	        pw.println("SIP Softphone Configuration:");
	        pw.println("=============================================");
	        pw.println(LoggingUtil.getPropertiesAsString(config));
	        pw.println();
	        
	        pw.println("SIP Softphone Listeners:");
	        pw.println("=============================================");
	        pw.println(phoneListeners);
	        pw.println();
	
	        pw.println("SIP Softphone Variables:");
	        pw.println("=============================================");
	        pw.println("Media Manager: " + mediaMgr);
	        pw.println();
	        
	        pw.println("SIP Softphone Calls:");
	        pw.println("=============================================");
	        pw.println();
	
	        mediaMgr.writeSummary(pw);
		} catch (Throwable t) {
      		LOGGER.logp(Level.FINER, CNAME, "writeSummary", t.toString(), t);
    	}
	}
	/**
	 * Removes registrations for the user id both from the registration manager and in the native
	 * layer.
	 */
	private void unRegisterMFWUserAgent(String comunId,String userId){
		LOGGER.entering(CNAME, "unRegisterMFWUserAgent");
		MFWSIPRegistrationDTO registrationDTO = registrationManager.findDTOByProxyUserName(userId);
		// An SUT registration is removed on its own.
		if (registrationDTO != null && registrationDTO.isSUTRegistration()) {
			registrationManager.removeRegistartion(registrationDTO.getProxyUserName());
			plcmJniService.unregisterUserAgent(registrationDTO.getProxyUserName());
			LOGGER.fine(CNAME+"unRegisterMFWUserAgent"+" SUT REG :: " + registrationDTO.getProxyUserName());
			registrationManager.printAllRegistrations();
		} 
		
		// For any other registration, every non-SUT registration of the community is removed, not
		// only the one for userId. SUT registrations in that community are left in place.
		if (registrationDTO != null &&  !registrationDTO.isSUTRegistration()) { 
			List<MFWSIPRegistrationDTO> registrations = registrationManager.findDTOByCommunityId(comunId);
			if(registrations != null && registrations.size() >= 1){
				for (int i = 0; i < registrations.size(); i++) {
					registrationDTO = registrations.get(i);
					if (registrationDTO != null && !registrationDTO.isSUTRegistration()) {
						// ICE-enabled registrations also drop their community from the TURN token
						// requests that setICEConfiguration added.
						if(  registrationDTO.getIceEnable() != null && registrationDTO.getIceEnable().equalsIgnoreCase("true") ){
							TURNAuthTokenManager.getTokenManager().removeCommunityFromTURNTokenRequest(registrationDTO.getCommunityId());
						}
						registrationManager.removeRegistartion(registrationDTO.getProxyUserName());
						plcmJniService.unregisterUserAgent(registrationDTO.getProxyUserName());
						LOGGER.fine(CNAME+"unRegisterMFWUserAgent"+" :: " + registrationDTO.getProxyUserName());
						registrationManager.printAllRegistrations();
					}
				}
			}
			}

	}

	/**
	 * Example: media.session.audio.port 20730 gives audio ports 20730 to 21085 and video ports
	 * 20732 to 21085. A missing value also falls back to 20730, because Integer.parseInt throws
	 * NumberFormatException for null.
	 */
	private void setMediaPorts(MFWSIPRegistrationDTO registartionDTO) {
		int portRange = 0;
		
		try {
			String portConfigVal = config.getProperty("media.session.audio.port");
			portRange = Integer.parseInt(portConfigVal);
		} catch (NumberFormatException ex) {
			LOGGER.warning(CNAME+":setMediaPorts :: " + ex);
			portRange = 20730;
		}
		
		registartionDTO.setStartRTPAudioPort(String.valueOf(portRange));
		registartionDTO.setEndRTPAudioPort(String.valueOf(portRange + 355));
		registartionDTO.setStartRTPVideoPort(String.valueOf(portRange + 2));
		registartionDTO.setEndRTPVideoPort(String.valueOf(portRange + 355));
	}
	
	/**
	 * Shuts the native framework down. It does not touch listeners, executors or registrations,
	 * which uninit handles.
	 */
	public void destroyMFWInstance(){
		LOGGER.entering(CNAME, "destroyMFWInstance");
		plcmJniService.unInitializeMFW();
	}

	/**
	 * callId must parse as an integer, otherwise new Integer throws NumberFormatException. True is
	 * returned whenever the native call returns.
	 */
	public boolean startLocalVideo(String callId) {
		plcmJniService.showLocalVideo(new Integer(callId));
		return true;
	}

	/**
	 * callId must parse as an integer; the counterpart of startLocalVideo.
	 */
	public boolean stopLocalVideo(String callId) {
		plcmJniService.hideLocalVideo(new Integer(callId));
		return true;
	}

	/**
	 * Finds a pending registration by building a probe DTO that holds only the proxy user name and
	 * calling indexOf, so matching rests on MFWSIPRegistrationDTO.equals. Returns null when
	 * nothing matches or the lookup throws.
	 */
	public MFWSIPRegistrationDTO findTempRegistrationDTO(String userId) {
		int index = -1;
		try {
				MFWSIPRegistrationDTO dto = new MFWSIPRegistrationDTO();
				dto.setProxyUserName(userId);
				index = tempRegistrationsCache.indexOf(dto);
		} catch (Exception e) {
			LOGGER.warning(CNAME+":findRegistrationDTO :: " + e);
		}
		if (index != -1) {
			return tempRegistrationsCache.get(index);
		}  else {
			return null;
		}
	}
	
	/**
	 * Forwards the mode request to the native layer without updating the call record; callers such
	 * as startVideo update it themselves.
	 */
	public void changeCallMode(String callId, int mode){
		LOGGER.finer(CNAME + " changeCallMode() :: callId:: " + callId + " callMode :: " + mode);
		plcmJniService.changeCallMode(callId,mode);
	}
	
	/**
	 * Returns the event value for key cast to String. "" is returned only when the lookup or cast
	 * throws; an absent key gives whatever the event data's get returns.
	 */
	private String getDataFromMFWEvent(String key, MFWEvent event){
		try{
			return (String)event.getEventData().get(key);   
		} catch (Exception exe){
			LOGGER.warning("key not founf in the callBack event :: " + key);
			return "";
		} 
	}
	
	
	/**
	 * Entry point for native callbacks: switches on the event id, updates call and registration
	 * state and turns the event into listener events. Any Throwable is logged and swallowed, so it
	 * never reaches the native callback caller.
	 */
	public void processPLCMEvent(MFWEvent event){
		try {
			String callId = null;
			MFWCallDTO mfwCallDTO = null;
			MFWSIPRegistrationDTO dto = null;

			LOGGER.info("***********Event Recieved :: " + MFWConstants.getEventAsString(event.getEventId()));
			switch (event.getEventId()){

			case MFWConstants.PLCM_MFW_SIP_REGISTER_SUCCESS:
				// registration succeeded
				dto = findTempRegistrationDTO(getDataFromMFWEvent("regID",event));
				// On success the DTO moves from the pending cache into the registration manager
				// under its proxy user name, and listeners are notified. A regID with no pending
				// DTO is ignored.
				if (dto != null) {
					tempRegistrationsCache.remove(dto);
					registrationManager.addRegistration(dto.getProxyUserName(), dto);
					dispatch(new SoftphoneEvent(SoftphoneEvent.PHONE_REGISTERED, dto.getCallId(), dto.getProxyUserName(),dto.getProxyAddress(), dto.getProxyUserName(),  new Object()));
				}
				break;
				
			case MFWConstants.PLCM_MFW_SIP_REGISTER_FAILURE:
				// registration failed
				dto = findTempRegistrationDTO(getDataFromMFWEvent("regID",event));
				// On failure the DTO is taken out of the pending cache and not stored, and
				// listeners receive RegistrationFailure set to true.
				if (dto != null) {
					tempRegistrationsCache.remove(dto);
					Properties p = new Properties();
					p.setProperty("RegistrationFailure", "true");
					dispatch(new SoftphoneEvent(SoftphoneEvent.PHONE_UNREGISTERED, dto.getCallId(), dto.getProxyUserName(),dto.getProxyAddress(), dto.getProxyUserName(), p ));
				}
				break;
				
			case MFWConstants.PLCM_MFW_SIP_REGISTER_UNREGISTERED:
				// unregistered
				dto = findTempRegistrationDTO(getDataFromMFWEvent("regID",event));
				// Looks only in the pending cache, which holds requests still waiting for an
				// answer. Registrations already moved to the manager are not found here, and
				// nothing is removed.
				if (dto != null) {
					dispatch(new SoftphoneEvent(SoftphoneEvent.PHONE_UNREGISTERED, dto.getCallId(), dto.getProxyUserName(),dto.getProxyAddress(), dto.getProxyUserName(),  new Object()));
				}
				break;
				
			case MFWConstants.PLCM_MFW_SIP_CALL_INCOMING:
				processInvite(event);
				break;
				
			case MFWConstants.PLCM_MFW_SIP_CALL_RINGING:
				processCallRemotelyRingingWithoutSDP(event);
				break;
				
			case MFWConstants.PLCM_MFW_SIP_CALL_CLOSED:
				processBye(event);
				break;

			case MFWConstants.PLCM_MFW_SIP_CALL_HOLD:
				// The native streams are removed and the call is marked paused before the waiter
				// in executeHoldinSync is released, so pause returns for a call already in the
				// held state.
				callId = (String)event.getEventData().get("callId");
				plcmJniService.removeAllStreams(MFWUtil.stringtoInt(callId));
				mfwCallDTO = callManager.getMFWCallDTO(callId);
				
				if(mfwCallDTO != null){
					mfwCallDTO.setCallPaused(true);
				}
				
				// wake up a pending executeHoldinSync
				synchronized (holdCallMap) {
					// Putting true and notifying under the map's lock is what the loop in
					// executeHoldinSync checks for.
					holdCallMap.put(callId, true);
					holdCallMap.notify();
				}
				// The refresh monitor then receives the event and, after MFWUtil.addDelay(2L),
				// dispatches its queue. The video refresh cases below use the same add, delay and
				// dispatch steps.
				callId = getDataFromMFWEvent("callId", event);
				mfwCallDTO = callManager.getMFWCallDTO(callId);
				mfwCallDTO.getRefreshMonitor().addEvent(event);
				MFWUtil.addDelay(2L);
				mfwCallDTO.getRefreshMonitor().dispatchEvents();
				break;
				
			// On a remote hold, the local streams are removed and listeners get type 18; the call
			// is not marked paused here.
			case MFWConstants.PLCM_MFW_SIP_CALL_HELD:
				plcmJniService.removeAllStreams(MFWUtil.stringtoInt((String)event.getEventData().get("callId")));
				processCallRemotelyHeld(event);
				break;
				
			case MFWConstants.PLCM_MFW_SIP_CALL_UAS_CONNECTED:
				 // Only the first connect of a call is reported as an ack (type 2). Later
				 // connects, such as after a resume, skip it because the call is already marked
				 // connected.
				 callId = getDataFromMFWEvent("callId",event);
				 mfwCallDTO = callManager.getMFWCallDTO(callId);
				if (mfwCallDTO != null &&(!mfwCallDTO.isCallConnected())) {
					processAck(event);
					mfwCallDTO.setCallConnected(true);
				}
				// A video mute set earlier through muteVideo is applied to the media manager
				// again.
				if(mfwCallDTO != null &&( mfwCallDTO.isVideoPaused())){
					mediaMgr.muteVideo(callId, true);
				}
				
				if(mfwCallDTO != null && mfwCallDTO.isCallPaused()){
					mfwCallDTO.setCallPaused(false);
				}
				
				// Type 19 is dispatched on every connect, first or repeated.
				processCallRemotelyResumed(event);
				
				break;
				
			// Outgoing side: the same first-connect rule applies, but type 2 is dispatched
			// directly without creating a call record, since startFPCCCall has already added one.
			case MFWConstants.PLCM_MFW_SIP_CALL_UAC_CONNECTED:
					 callId = getDataFromMFWEvent("callId",event);
					 mfwCallDTO = callManager.getMFWCallDTO(callId);
				if (mfwCallDTO != null && !mfwCallDTO.isCallConnected()) {
					dispatchPhoneEvent(event.getEventData(), 2, callId);
					mfwCallDTO.setCallConnected(true);
				}
				processCallRemotelyResumed(event);
				
				break;
				
			// Redraws the local preview at the width and height taken from the event.
			case MFWConstants.PLCM_MFW_STREAM_VIDEO_LOCAL_RESOLUTIONCHANGED:
				plcmJniService.redrawLocalStream(MFWUtil.stringtoInt((String)event.getEventData().get("callId")),
						MFWUtil.stringtoInt((String)event.getEventData().get("localPreviewWidth")),
						MFWUtil.stringtoInt((String)event.getEventData().get("localPreviewHeight")));
				break;

			case MFWConstants.PLCM_MFW_STREAM_VIDEO_REMOTE_RESOLUTIONCHANGED:
				callId = getDataFromMFWEvent("callId", event);
				mfwCallDTO = callManager.getMFWCallDTO(callId);
				mfwCallDTO.getRefreshMonitor().addEvent(event);
				MFWUtil.addDelay(2L);
				mfwCallDTO.getRefreshMonitor().dispatchEvents();
				break;
							
			case MFWConstants.PLCM_MFW_REFRESH_ACTIVE_SPEAKER: {
				String streamId = (String)event.getEventData().get("streamid");
				callId = getDataFromMFWEvent("callId", event);			
				mfwCallDTO = callManager.getMFWCallDTO(callId);
				mfwCallDTO.getRefreshMonitor().addEvent(event);
				MFWUtil.addDelay(2L);
				mfwCallDTO.getRefreshMonitor().dispatchEvents();
				break;
			}
				
			// Refresh events without a count value are ignored.
			case MFWConstants.PLCM_MFW_REMOTE_VIDEO_REFRESH:
				if(event.getEventData().get("count") != null ){
					callId = getDataFromMFWEvent("callId", event);
					mfwCallDTO = callManager.getMFWCallDTO(callId);
					mfwCallDTO.getRefreshMonitor().addEvent(event);
					MFWUtil.addDelay(2L);
					mfwCallDTO.getRefreshMonitor().dispatchEvents();
				}
				break;

			// Status changes without a streamid are ignored.
			case MFWConstants.PLCM_MFW_REMOTE_VIDEO_STATUSCHANGED:
				if(event.getEventData().get("streamid") != null ){
					callId = getDataFromMFWEvent("callId", event);
					mfwCallDTO = callManager.getMFWCallDTO(callId);
					mfwCallDTO.getRefreshMonitor().addEvent(event);
					MFWUtil.addDelay(2L);
					mfwCallDTO.getRefreshMonitor().dispatchEvents();
				}
				break;

			// Only a change to mode 1 is handled; any other mode leaves the call untouched.
			case MFWConstants.PLCM_MFW_SIP_CALL_MODE_CHANGED:
				// remote side switched the call to audio
				String callMode = getDataFromMFWEvent("callMode", event);
				if (1 == MFWUtil.stringtoInt(callMode)) {
					callId = (String)event.getEventData().get("callId");
					mfwCallDTO = callManager.getMFWCallDTO(callId);
					// Acts only when the call is connected and not already in mode 1. It clears
					// any pending upgrade request, records audio mode under the call handle, stops
					// native video and sends listeners media event 103.
					if (mfwCallDTO.getCallMode() != MFWUtil.stringtoInt(callMode) && mfwCallDTO.isCallConnected()) {
						mfwCallDTO.setMediaChangeRequest(false);
						callManager.updateCallMode(mfwCallDTO.getCallHandle(), 1);
						mfwCallDTO.getRefreshMonitor().updateVideoCallStarted(callId, false);
						MediaEvent mediaEvent = new MediaEvent(103, callId, callId, event.getEventData(), -1);
						plcmJniService.stopVideoAtCallModeChanged(MFWUtil.stringtoInt(callId));
						dispatch(mediaEvent);
					}
				}
				break;

			// Marks the upgrade as pending, so startVideo or stopVideo answer it instead of
			// requesting a change of their own, and passes media event 102 to listeners.
			case MFWConstants.PLCM_MFW_SIP_CALL_MODE_UPGRADE_REQ:
				callId = (String)event.getEventData().get("callId");
				callManager.getMFWCallDTO(callId).setMediaChangeRequest(true);
				dispatch(new MediaEvent(102, callId, callId, event.getEventData(), -1));
				break;
				
			case MFWConstants.PLCM_MFW_TALKING_STATUS_CHANGED: {
				String streamId = getDataFromMFWEvent("streamid", event);
				String talkingStatus = getDataFromMFWEvent("talkingStatus", event);
				callId = getDataFromMFWEvent("callId", event);
				if (callId != null) {
					int reasonCode;
					// A talkingStatus of "1" maps to reason code 0; any other value, including
					// null or "", maps to 107.
					if (talkingStatus != null && talkingStatus.equalsIgnoreCase("1")) {	
						reasonCode = 0;  
					} else {
						reasonCode = 107;
					}
					dispatch(new MediaEvent(reasonCode, callId, "", streamId, 1));
				}
				break;
			}
				
			// Both SUTLite events reach listeners as CALL_MESSAGE events carrying the raw event
			// data.
			case MFWConstants.PLCM_MFW_SUTLITE_INCOMING_CALL: 
				dispatch(new SoftphoneEvent(SoftphoneEvent.CALL_MESSAGE, "", "", "", "", event.getEventData()));
				break;
				
			case MFWConstants.PLCM_MFW_SUTLITE_TERMINATE_CALL: 
				dispatch(new SoftphoneEvent(SoftphoneEvent.CALL_MESSAGE, "", "", "", "", event.getEventData()));
				break;

			case MFWConstants.PLCM_MFW_NOT_SUPPORT_VIDEOCODEC:
				callId = (String)event.getEventData().get("callId");
				mfwCallDTO = callManager.getMFWCallDTO(callId);
				// Handled like the downgrade to audio above, but only while the call is a
				// connected video call.
				if (mfwCallDTO.getCallMode() == 0 && mfwCallDTO.isCallConnected()) {
					mfwCallDTO.setMediaChangeRequest(false);
					callManager.updateCallMode(mfwCallDTO.getCallHandle(), 1);
					mfwCallDTO.getRefreshMonitor().updateVideoCallStarted(callId, false);
					MediaEvent mediaEvent = new MediaEvent(103, callId, callId, event.getEventData(), -1);
					plcmJniService.stopVideoAtCallModeChanged(MFWUtil.stringtoInt(callId));
					dispatch(mediaEvent);
				}
				break;
				
			default :
				break;
			}
		} catch(Throwable t) {
			LOGGER.logp(Level.SEVERE, CNAME, "processRequest", t.toString(), t);
		}
	}

	/**
	 * callId must parse as an integer; the native layer supplies the layout list.
	 */
	public List<String> getAllowedVideoLayouts(String callId, boolean forLocal) {
		return plcmJniService.getAllowedVideoLayouts(new Integer(callId), forLocal);
	}

	/**
	 * callId must parse as an integer; the layout name is passed through unchanged.
	 */
	public void setVideoLayout(String callId, String layout) {
		plcmJniService.setVideoLayout(new Integer(callId), layout);
	}

    /**
     * Returns "On", "Off" or "Auto" as the encryption type. sut.encryption is used as given and
     * marks the DTO as an SUT registration; otherwise the community's av.enableClientEncryption
     * policy applies, and without that policy the remapped av.encryption property.
     */
    private String setSRTPSettings(String community, Properties props, MFWSIPRegistrationDTO mfwDto) {

		String enabled = null;
		// 0 = off, 1 = on, 2 = auto
		int sharedSecurityMechanism = 2;
		String iafsrtpType = "";

		try {
			
    		String sutEncryption = props.getProperty("sut.encryption","" );
    		
    		if(!sutEncryption.equalsIgnoreCase("")) {
    			sharedSecurityMechanism = MFWUtil.stringtoInt(sutEncryption);
    			mfwDto.setSUTRegistration(true);
    		} else {
    			Policy mediaPolicy =  MediaPolicyResolver.getInstance().getMediaPolicy(community, "av.enableClientEncryption");
        		
        		String avEncryption = "";
        		
    			if(null == mediaPolicy) {
        			avEncryption = props.getProperty("av.encryption","" );
        			if(avEncryption != null && !avEncryption.equalsIgnoreCase("")) {        
        				sharedSecurityMechanism = MFWUtil.stringtoInt(avEncryption);
        				// av.encryption is remapped: 2 becomes 0 (Off) and 1 becomes 2 (Auto), and
        				// other values pass through, so 0 stays Off. Example: av.encryption "1"
        				// yields "Auto".
        				if(sharedSecurityMechanism == 2) {
        					sharedSecurityMechanism = 0;
        				} else if(sharedSecurityMechanism == 1) {
        					sharedSecurityMechanism = 2;
        				}
        			}
        		} else {
        			// The policy value is cast to Integer; a value of another type throws, and the
        			// catch returns "Auto".
        			sharedSecurityMechanism = (Integer) mediaPolicy.getAttrValue();
        		}
    		}
    		
    		// Values outside 0 to 2 also give "Auto".
    		if(sharedSecurityMechanism == 1) {
    			iafsrtpType = "On";
    		} else if(sharedSecurityMechanism == 0) {
    			iafsrtpType = "Off";
    		} else if(sharedSecurityMechanism == 2) {
    			iafsrtpType = "Auto";
    		} else {
    			iafsrtpType = "Auto";
    		}
    		enabled = iafsrtpType;
		} catch (Exception exe) {
			// Any exception gives "Auto".
			LOGGER.warning("Error in configuraing the SRTP settings.. " + exe);
			enabled = "Auto";
		}
		
		return enabled;
	}

	/**
	 * Has three sources. Cloud communities read the media TURN properties, SUT registrations read
	 * community policies through getPolicyValue, and all others read av properties with empty or
	 * "false" defaults.
	 */
	private void setICEConfiguration(MFWSIPRegistrationDTO mfwDto, Properties props) {
        try{
        	String   iceMod = null;
	        
	        if(Preferences.isSmartCloud(mfwDto.getCommunityId())) {
	        	setICECloudettings(mfwDto,props);
	        	
	        }
	        else if(mfwDto.isSUTRegistration()){
	        	// In the SUT branch only the policy value "true" enables ICE; missing policies
	        	// give "" for every field.
	        	iceMod = getPolicyValue(mfwDto.getCommunityId(), "av.enableNATTraversal");
	        	if(iceMod != null && iceMod.equalsIgnoreCase("true")){
	        	mfwDto.setIceEnable("true"); 
	        } else{
	        	mfwDto.setIceEnable("false");
	        }
	        mfwDto.setIceUserName("");
	        mfwDto.setIceUserPassword("");
	        mfwDto.setIceTcpServer(getPolicyValue(mfwDto.getCommunityId(), "av.TurnServerTcpHost"));
	        mfwDto.setTurnTcpPort(getPolicyValue(mfwDto.getCommunityId(), "av.TurnServerTcpPort"));
	        mfwDto.setIceUdpServer(getPolicyValue(mfwDto.getCommunityId(), "av.TurnServerUdpHost"));
	        mfwDto.setTurnUdpPort(getPolicyValue(mfwDto.getCommunityId(), "av.TurnServerUdpPort"));
	        mfwDto.setIceRto(getPolicyValue(mfwDto.getCommunityId(), "av.IceRto"));
	        mfwDto.setIceRm(getPolicyValue(mfwDto.getCommunityId(), "av.IceRm"));
	        mfwDto.setIceRc(getPolicyValue(mfwDto.getCommunityId(), "av.IceRc"));
	        
	        mfwDto.setIceAuthTokenEnable(getPolicyValue(mfwDto.getCommunityId(), "av.enableTURNTokenAuth"));
	        // When token auth is on, the token comes from the TURN_AUTH_TOKEN policy. This branch
	        // does not add the community to the TURN token manager.
	        if(mfwDto.getIceAuthTokenEnable() != null && mfwDto.getIceAuthTokenEnable().equalsIgnoreCase("true")  ){
	        	mfwDto.setAnonymousTokenCred(getPolicyValue(mfwDto.getCommunityId(), "TURN_AUTH_TOKEN"));
	        } else{
	        	mfwDto.setAnonymousTokenCred("");
	        }
	        mfwDto.setTurnAcceptTcp(getPolicyValue(mfwDto.getCommunityId(), "av.TurnServerAcceptTcp"));
	        	 	
	        	}else{
		        String sip_iceEnable = props.getProperty("av.enableNATTraversal", "false");
		        	
		        mfwDto.setIceEnable(sip_iceEnable);
		        mfwDto.setIceUserName("");
		        mfwDto.setIceUserPassword("");
		        mfwDto.setIceTcpServer(props.getProperty("av.TurnServerTcpHost",""));
		        mfwDto.setTurnTcpPort(props.getProperty("av.TurnServerTcpPort",""));
		        mfwDto.setIceUdpServer(props.getProperty("av.TurnServerUdpHost",""));
		        mfwDto.setTurnUdpPort(props.getProperty("av.TurnServerUdpPort",""));
		        mfwDto.setIceRto(props.getProperty("av.IceRto",""));
		  	    mfwDto.setIceRm(props.getProperty("av.IceRm",""));
		  	    mfwDto.setIceRc(props.getProperty("av.IceRc",""));
		  	    mfwDto.setIceAuthTokenEnable(props.getProperty("av.enableTURNTokenAuth", "false"));
		  	    
		  	   // With token auth on, the token and its expiry time go to the TURN token manager
		  	   // under the community id and user name; unRegisterMFWUserAgent removes that
		  	   // community again.
		  	   if(mfwDto.getIceAuthTokenEnable() != null && mfwDto.getIceAuthTokenEnable().equalsIgnoreCase("true")){ 
		  		    String authToken = props.getProperty("TURN_AUTH_TOKEN","");
		  		    String tokenExpTime = props.getProperty("TOKEN_EXPIRY_TIME","");
		  		    mfwDto.setAnonymousTokenCred(authToken);
		  		    TURNAuthTokenManager.getTokenManager().addCommunityToTURNTokenRequest(mfwDto.getCommunityId(),
		  		    		mfwDto.getUserName(),authToken,tokenExpTime);
		  	    } else {
		  		  mfwDto.setAnonymousTokenCred("");
		  	    }
		  	    mfwDto.setTurnAcceptTcp(props.getProperty("av.TurnServerAcceptTcp","")); 
        	}
        	
        }catch(Exception exe){
        	// Errors are logged, and the ICE fields set so far remain.
        	LOGGER.warning("Error in configuaring ICE settings.." + exe);
        }
	}
	
	/**
	 * Boolean.parseBoolean treats a missing property as false, while setIceEnable receives the raw
	 * text with "false" as its default.
	 */
	private void setICECloudettings(MFWSIPRegistrationDTO mfwDto, Properties props) {
		mfwDto.setIceEnable(props.getProperty("av.MediaTURNNATTraversalEnabled", "false"));
		mfwDto.setMediaIceEnable(Boolean.parseBoolean(props.getProperty("av.MediaTURNNATTraversalEnabled")));
		mfwDto.setIceUserName("");
		mfwDto.setIceUserPassword("");
		mfwDto.setMediaIceTcpServer(props.getProperty("av.MediaTURNServerTcpHost", ""));
		mfwDto.setMediaTurnTcpPort(props.getProperty("av.MediaTURNServerTcpPort", ""));
		mfwDto.setMediaIceUdpServer(props.getProperty("av.mediaTURNServerUdpHost", ""));
		mfwDto.setMediaTurnUdpPort(props.getProperty("av.MediaTURNServerUdpPort", ""));
		mfwDto.setMediaIceTlsServer(props.getProperty("av.MediaTURNServerTlsHost", ""));
		mfwDto.setMediaTurnTlsPort(props.getProperty("av.MediaTURNServerTlsPort", ""));
		mfwDto.setMediaTurnTransportSSLEnabled(Boolean.parseBoolean(props.getProperty("av.mediaTURNServerTransportSSLEnabled")));
		mfwDto.setMediaIceRto(props.getProperty("av.MediaTURNIceRto", ""));
		mfwDto.setMediaIceRm(props.getProperty("av.MediaTURNIceRm", ""));
		mfwDto.setMediaIceRc(props.getProperty("av.MediaTURNIceRc", ""));
		mfwDto.setMediaIceAuthTokenEnable(Boolean.parseBoolean(props.getProperty("av.MediaTURNTokenAuthEnabled")));
		// When media token auth is on, the TURN token and the
		// av.MediaTURNNATKeepAliveRequestInterval value go to the TURN token manager.
		if (mfwDto.getMediaIceAuthTokenEnable() != null && mfwDto.getMediaIceAuthTokenEnable().equalsIgnoreCase("true")) {
			String authToken = props.getProperty("TURN_AUTH_TOKEN", "");
			String keepAliveInterval = props.getProperty("av.MediaTURNNATKeepAliveRequestInterval", "");
			mfwDto.setAnonymousTokenCred(authToken);
			TURNAuthTokenManager.getTokenManager().addCommunityToTURNTokenRequest(mfwDto.getCommunityId(),
					mfwDto.getUserName(), authToken, keepAliveInterval);
		} else {
			mfwDto.setAnonymousTokenCred("");
		}
		mfwDto.setMediaTurnAcceptTcp(props.getProperty("av.MediaTURNServerAcceptTcp", ""));
	}
	
	/**
	 * Builds one FINE log line of the registration parameters with the secrets masked.
	 */
	private void logRegistrationParams(String authUserId, String authenticationToken, String authTokens, String userId, String serverAddress, int expires, int qValue, 
			String cookie, String community, String listeningAddress) {
		StringBuffer sb = new StringBuffer();
		sb.append("authUserName").append("=").append(authUserId);
		// Each character of the password and of the tokens becomes '*', so only their lengths show
		// in the log.
		sb.append(" authPassword").append("=").append(authenticationToken != null ? authenticationToken.replaceAll(".", "*") : "");
		sb.append(" authTokens").append("=").append(authTokens != null ? authTokens.replaceAll(".", "*") : "");
		sb.append(" proxyUserName").append("=").append(userId);
		sb.append(" proxyAddress").append("=").append(serverAddress);
		sb.append(" expires").append("=").append(expires);
		sb.append(" keepAlive").append("=").append(qValue);
		sb.append(" contact").append("=").append(cookie);
		sb.append(" communityId").append("=").append(community);
		sb.append(" listeningAddress").append("=").append(listeningAddress);
		
		LOGGER.logp(Level.FINE, CNAME, "logRegistrationParams", sb.toString());
	}
	
	/**
	 * Returns "true" unless the av.enableSVC policy exists and is false. A missing policy or any
	 * exception, such as a non-Boolean value, keeps "true".
	 */
	private String getSVCSettingsFromPolicy(String community){
		String enableSVC = "true"; // enabled by default
		try{
			boolean svcAvailablePolicyValue = false;
			Policy mediaPolicy =  MediaPolicyResolver.getInstance().getMediaPolicy(community, "av.enableSVC");
			if(null == mediaPolicy) {
				svcAvailablePolicyValue = true ;
			}
			else {
				svcAvailablePolicyValue = (Boolean) mediaPolicy.getAttrValue();
			}
			if(!svcAvailablePolicyValue){
				enableSVC = "false"; 
			}
		}catch(Exception exe){ // If any exception occur while getting the policy value use default value which is "true".
			enableSVC = "true"; 
		}
		
		return enableSVC;
	}
	
	/**
	 * Takes the line rate from the first policy present: av.clientLineRate, then av.lineRate, then
	 * a bandwidth parsed by MFWUtil.parseVideoResolution from av.customVideoResolution, then from
	 * av.videoResolution. "384" is kept when none applies or anything throws.
	 */
	private String getLineRateFromPolicy(String community){
		
		String lineRateStr = "384"; 
		String customVideoResolution = null;
		String videoResResolutionBandwidth = null;
		
		try{
			Policy mediaPolicy =  MediaPolicyResolver.getInstance().getMediaPolicy(community, "av.clientLineRate");
			if(null == mediaPolicy) {
				mediaPolicy =  MediaPolicyResolver.getInstance().getMediaPolicy(community, "av.lineRate");
				if(null == mediaPolicy) {
					mediaPolicy =  MediaPolicyResolver.getInstance().getMediaPolicy(community, "av.customVideoResolution");
					if(null != mediaPolicy && mediaPolicy.getAttrValue() != null && !(mediaPolicy.getAttrValue().equals(""))) {
						customVideoResolution = (String) mediaPolicy.getAttrValue();	
						videoResResolutionBandwidth = MFWUtil.parseVideoResolution(customVideoResolution);
						lineRateStr = videoResResolutionBandwidth;
					} 
					// The plain video resolution is consulted only when the custom one is missing
					// or empty.
					if(mediaPolicy == null || mediaPolicy.getAttrValue().equals("")) {
						mediaPolicy =  MediaPolicyResolver.getInstance().getMediaPolicy(community, "av.videoResolution");
						if(null != mediaPolicy && mediaPolicy.getAttrValue() != null && !(mediaPolicy.getAttrValue().equals(""))) {
							customVideoResolution = (String) mediaPolicy.getAttrValue();	
							videoResResolutionBandwidth = MFWUtil.parseVideoResolution(customVideoResolution);
							lineRateStr = videoResResolutionBandwidth;
						}
					}
				}
				else {
					lineRateStr = (String) mediaPolicy.getAttrValue();
				}
			}
			else {
				lineRateStr = (String) mediaPolicy.getAttrValue();
			}
		}
		catch(Exception e)
		{	// If any exception occur while getting the policy value use default value which is "384".
			lineRateStr = "384"; 
		}
		return lineRateStr;
	}
	
	/**
	 * Uses "1800" when av.SIPRegistrationExpirationInterval is absent.
	 */
	private String getSIPExpirationInterval( Properties props){
		String sip_interval_exp = "1800";
		try{
			sip_interval_exp = props.getProperty("av.SIPRegistrationExpirationInterval","1800");
		}catch(Exception exe){
			sip_interval_exp = "1800";
		}
		return sip_interval_exp;	
	}
	
	/**
	 * Returns the community policy value as text: strings as they are, and Boolean, Integer and
	 * Long values through toString. A missing policy, an unknown attribute type or any exception
	 * gives "".
	 */
	private String getPolicyValue(String community, String policyName) {
		try {
			LOGGER.fine("policyName :: " + policyName);
			Policy mediaPolicy = MediaPolicyResolver.getInstance().getMediaPolicy(community, policyName);
			String policyValue = "";
			if (mediaPolicy == null) {
				return "";
			}
			// 1 = string, 2 = boolean, 3 = integer, 4 = long
			if (Policy.ATTR_TYPE_STRING == mediaPolicy.getAttrType()) {
				policyValue = (String) mediaPolicy.getAttrValue();
			} else if (Policy.ATTR_TYPE_BOOLEAN == mediaPolicy.getAttrType()) {
				policyValue = ((Boolean) mediaPolicy.getAttrValue()).toString();
			} else if (Policy.ATTR_TYPE_INT == mediaPolicy.getAttrType()) {
				policyValue = ((Integer) mediaPolicy.getAttrValue()).toString();
			} else if (Policy.ATTR_TYPE_LONG == mediaPolicy.getAttrType()) {
				policyValue = ((Long) mediaPolicy.getAttrValue()).toString();
			}
			LOGGER.fine("policyValue :: " + policyValue);
			return policyValue;
		} catch (Exception exe) {
			// The stack trace goes to the standard error stream, not the logger.
			exe.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Encodes the password held by a SIPProperties into bytes of the named charset. Null is
	 * returned for any other Properties or when no password is held.
	 */
	private byte[] getAuthPasswordBytes(Properties props, String charsetName) {
		if (props instanceof SIPProperties) {
			char[] authPassword = ((SIPProperties) props).getAuthPassword();
			if (authPassword == null) {
				return null;
			}
			CharBuffer charBuffer = CharBuffer.wrap(authPassword);
			ByteBuffer byteBuffer = Charset.forName(charsetName).encode(charBuffer);
			// remaining() is the encoded length, so copying only that many bytes leaves out any
			// spare capacity in the encoder's buffer.
			byte[] passwordBytes = new byte[byteBuffer.remaining()];
			byteBuffer.get(passwordBytes);
			// Both the char array that getAuthPassword returned and the encoder's whole backing
			// array are zeroed; the returned copy still holds the bytes.
			CommunityUtil.zeroMemory(authPassword);
			CommunityUtil.zeroMemory(byteBuffer.array());
			return passwordBytes;
		}
		return null;
	}
	
	/**
	 * Requests a hold and blocks until the HOLD callback flips this call's entry to true or the
	 * timeout passes. The outcome is not reported to the caller.
	 */
	private void executeHoldinSync(String corelationId) {
		synchronized (holdCallMap) {
			// The false entry exists before the native request goes out, so a HOLD callback
			// arriving at any time after it can set it to true.
			holdCallMap.put(corelationId, false);
		}
		plcmJniService.holdCall(corelationId);
		synchronized (holdCallMap) {
			try {
				int waitInterval = 250;
				int totalTime = 0;
				// 3s timeout
				int retryTimeout = 3000;
				// Waits in 250 ms slices for at most 3000 ms in total, up to 12 waits, checking
				// the flag after each one. wait releases the map's lock, so the callback thread
				// can set the flag; if it came before the wait began, the loop ends after the
				// first slice.
				while (totalTime < retryTimeout) {
					holdCallMap.wait(waitInterval);
				
					if (holdCallMap.containsKey(corelationId)
							&& holdCallMap.get(corelationId)) {
						break;
					}
					totalTime += waitInterval;
				}
			} catch (InterruptedException e) {
			} finally {
				// The entry is removed after success, timeout or interrupt, so a later hold of the
				// same call starts fresh.
				holdCallMap.remove(corelationId);
			}
		}
		
	}

	/**
	 * Attaches the call's video streams to the given remote canvas; callId must parse as an int.
	 */
	public void dockUndockCallWindow(String callId, Canvas remoteCanvas) {
		   plcmJniService.attachVideoStreams(Integer.parseInt(callId), remoteCanvas);
	}
	
	/**
	 * Detaches the call's video streams, the counterpart of dockUndockCallWindow.
	 */
	public void aboutToDockUndockCallWindow(String callId) {
		plcmJniService.detachVideoStreams(Integer.parseInt(callId));
	}

	/**
	 * Public entry into dispatch, so the event is queued like native events and dropped after
	 * uninit.
	 */
	public void dispatchEventStatusFromError(EventObject eObject) {
		dispatch(eObject);
	}

	/**
	 * Sends a new cookie header to each TLS registration of the community, identified by its
	 * regId. Non-TLS registrations, and communities with no registrations, are skipped.
	 */
	public void updateCookieHeader(String communityId, String cookieHeader) {
		List<MFWSIPRegistrationDTO> registrations = null;
		registrations = registrationManager.findDTOByCommunityId(communityId);
		
		if(registrations == null || registrations.isEmpty()){
			return;
		}
		
		for (MFWSIPRegistrationDTO proxy: registrations){
			if("tls".equalsIgnoreCase(proxy.getSIPTransportProtocol())){
				plcmJniService.updateCookieHeader(proxy.getRegId(), cookieHeader);
			}
		}
		
	}
}
