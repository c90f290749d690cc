package com.ibm.collaboration.realtime.telephony.mfw.service;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyRuntimeException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWSIPRegistrationDTO;
import com.ibm.collaboration.realtime.telephony.mfw.sip.MFWRegistrationManager;
import com.ibm.collaboration.realtime.telephony.mfw.util.MFWConstants;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneException;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaEngine;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaException;
import com.ibm.collaboration.realtime.telephony.softphone.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneCallDeviceController;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.ibm.collaboration.realtime.telephony.tcspi.turn.TURNAuthTokenManager;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/** 
 * MFW implementation of the softphone call service provider; this class implements the 
 * call service operations and delegates media and SIP handling to the service adapter
 */
public class MFWSoftphoneServiceProvider extends AbstractSoftphoneServiceProvider 
{
	private static final String CNAME = MFWSoftphoneServiceProvider.class.getName();
	private static final Logger LOGGER = LoggingUtil.LOGGER;

	/**
	 * call.id appears twice: on a call's provider data, and as a participant property marking that
	 * participant as a member of the call.
	 */
	public static final String PROPERTY_CALL_ID = "call.id";
	protected static final String PROPERTY_CALL_MEDIA = "call.media";		
	protected static final String PROPERTY_CALL_READY = "call.ready";		
	protected static final String PROPERTY_CALL_PARTICIPANTS = "call.participants";
	protected static final String PROPERTY_CALL_LISTENER_PROXY = "call.listener.proxy";
	protected static final String PROPERTY_CALL_VIDEO_STATE = "call.video.state";
	protected static final String PROPERTY_CALL_DEVICE_CONTROLLER = "call.device.controller";
	protected static final String PROPERTY_CALL_AUDIO_STATISTICS = "call.audio.statistics";
	protected static final String PROPERTY_CALL_VIDEO_STATISTICS = "call.video.statistics";
	public static final String PROPERTY_CALL_NEGOTIATED_MEDIA = "call.negotiated.media";
	public static final String PROPERTY_CALL_VIDEO_RESOLUTION = "call.video.resolution";
	public static final String PROPERTY_CALL_VIDEO_DELAY = "call.video.delay";
	public static final String PROPERTY_PARTICIPANT_AUDIO_SOURCE = "participant.audio.source";
	public static final String PROPERTY_PARTICIPANT_VIDEO_SOURCE = "participant.video.source";
	public static final String PROPERTY_CALL_DATA_LOCAL_PARTY = "call.local.party";		
	public static final String PROPERTY_CALL_DATA_REMOTE_PARTY = "call.remote.party";		

	/**
	 * Bit flags. MEDIA_AUDIO_VIDEO is 3 and is a case of its own in the switch of
	 * dispatchIncomingCallEvent, so the three values must stay distinct.
	 */
	public static final int MEDIA_AUDIO = 1 << 0;
	public static final int MEDIA_VIDEO = 1 << 1;
	public static final int MEDIA_AUDIO_VIDEO = MEDIA_AUDIO | MEDIA_VIDEO;

	// audio only
	private static final int AUDIO_ONLY = 1;

	/**
	 * Calls known to this provider, keyed by call id. Entries come from startCall and
	 * handleAlerting and leave through endCall or destroy. Hashtable rejects null keys, so lookups
	 * check the id for null first.
	 */
	Map<String, CallId> callIds = null;
	MFWServiceAdapter serviceAdapter = null;
	/**
	 * Endpoints keyed by the sip.user.name property of their registration.
	 */
	Map<String, EndpointDescriptor> endpoints = null;
	
	/** Capabilities which are always supported */
	private static final List<String> DEFAULT_CAPABILITIES =
		Arrays.asList(new String[] {
			"alternateCall",
			"telephony",
			"connectIncomingCall",
			"getEndpoints",
			"pauseCall",
			"redirectIncomingCall",
			"addParticipant",
			"rejectIncomingCall",
			"leaveCall",
			"acceptIncomingCall",
			"getParticipantProperty",
			"getParticipantVolume",
			"muteParticipant",
			"setCallProperty",
			"setParticipantProperty",
			"incomingCallTimeout"
		});

	/**
	 * Constructor
	 */
	public MFWSoftphoneServiceProvider()
	{
		// Hashtable synchronizes each single operation; the loops that walk these maps take an
		// array snapshot first.
		callIds = new Hashtable<String, CallId>(2);
		endpoints = new Hashtable<String, EndpointDescriptor>(1);
		serviceAdapter = new MFWServiceAdapter(this);
	}

	public VoiceChatDeviceController getVoiceChatDeviceController()
	throws TelephonyServiceException 
	{
		return getAudioVideoDeviceController();
	}

	public void setAudioPort(String port) throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public int getMaximumVideoUsers() throws TelephonyServiceException 
	{
		return Preferences.getPreferences().getInt("maximum.users.video");
	}

	public VideoChatDeviceController getVideoChatDeviceController()
	throws TelephonyServiceException
	{
		// Throws rather than returning null when the device has no video; isCapabilitySupported
		// treats that exception as unsupported.
		if (!serviceAdapter.getDeviceController().hasVideo())
		{
			throw new UnsupportedCapabilityException(Errors.unsupported_capability);
		}
		return serviceAdapter.getDeviceController();
	}

	public AudioVideoDeviceController getAudioVideoDeviceController() 
	throws TelephonyServiceException 
	{
		// Throws rather than returning null when the device has no audio; isCapabilitySupported
		// treats that exception as unsupported.
		if (!serviceAdapter.getDeviceController().hasAudio())
		{
			throw new UnsupportedCapabilityException(Errors.unsupported_capability);
		}
		return serviceAdapter.getDeviceController();
	}

	public AudioVideoDeviceController getAudioVideoDeviceController(final CallId cid) 
	throws TelephonyServiceException 
	{
		// Throws UnsupportedCapabilityException without an audio device, whatever the id. A valid
		// call gets one controller, cached in its provider data under call.device.controller. A
		// non-null unregistered id gets a new, uncached controller on every request. A null id
		// gets the shared controller.
		AudioVideoDeviceController avcontroller = getAudioVideoDeviceController();
		if (isValid(cid))
		{
			Properties providerData = (Properties)cid.getProviderData();
			avcontroller = (AudioVideoDeviceController) providerData.get(PROPERTY_CALL_DEVICE_CONTROLLER);			
			if (avcontroller == null)
			{
				avcontroller = new SoftphoneCallDeviceController(cid, serviceAdapter.getDeviceController());
				providerData.put(PROPERTY_CALL_DEVICE_CONTROLLER, avcontroller);
			}
		}
		else if (cid != null)
		{
			avcontroller = new SoftphoneCallDeviceController(cid, serviceAdapter.getDeviceController());
		}
		return avcontroller;
	}

	public MediaPlayer getVideoPlayer(CallId cid) throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public List getVideoRecordingFileTypes() throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void muteParticipantAudio(final CallId cid, final String participantId) 
	throws TelephonyServiceException
	{
		// The adapter mutes the audio of the whole call; participantId only selects the event. A
		// local id gets participantMuted, any other id gets participantMutedByModerator. No event
		// is sent when the adapter returns false. Any failure is logged at FINE and swallowed, so
		// callers see neither an exception nor an event. Unknown calls are ignored.
		if (isValid(cid))
		{			
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CNAME, "muteParticipantAudio", "callId=" + cid.getId());
			}
			checkParticipant(cid, participantId);
			try {
				// :todo: implement mute support for participantId
				boolean rc = serviceAdapter.muteAudio(cid.getId(), true);
				if (rc)
				{
					CallEvent e = CallEventFactory.getInstance().createCallEvent();
	                e.setParticipantId(participantId);
	                e.setCallId(cid.getId());
	                String eventType = "participantMuted";
	                if (!isLocalParticipantId(participantId))
	                {
		                eventType = "participantMutedByModerator";
	                }
	                e.setEventType(eventType);
	                dispatchEvent(e);
		       	}
			}
			catch (Throwable t) {
				LOGGER.logp(Level.FINE, CNAME, "muteParticipantAudio", t.getMessage(), t);
			}
		}
	}

	public void muteParticipantVideo(final CallId cid, final String participantId) 
	throws TelephonyServiceException 
	{
		// Same rules as muteParticipantAudio for video. The event goes through dispatchVideoEvent
		// and so also updates the call's video state.
		if (isValid(cid))
		{
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CNAME, "muteParticipantVideo", "callId=" + cid.getId());
			}
			checkParticipant(cid, participantId);
			try {
				// :todo: implement mute support for participantId
				boolean rc = serviceAdapter.muteVideo(cid.getId(), true);
				if (rc)
				{
					String eventType = "participantVideoMuted";
	                if (!isLocalParticipantId(participantId))
	                {
		                eventType = "participantVideoMutedByModerator";
	                }
					dispatchVideoEvent(eventType, cid.getId(), participantId);
				}
			}
			catch (Throwable t) {
				LOGGER.logp(Level.FINE, CNAME, "muteParticipantVideo", t.getMessage(), t);
			}
		}
	}

	public void setVideoPort(String port) throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void startLocalVideo(final CallId cid, 
							    final Canvas canvas)
	throws TelephonyServiceException 
	{
		// The canvas is examined only for logging; local video starts without it, and no video
		// event is sent. Any exception is logged as a warning and rethrown wrapped. Unknown calls
		// are only logged.
		if (isValid(cid))
		{
			try {
				boolean canvasDisposed = true;
				if (canvas != null)
				{
					canvasDisposed = canvas.isDisposed();
				}
				boolean rc = serviceAdapter.startLocalVideo(cid.getId());
				if (LOGGER.isLoggable(Level.FINE))
				{
					LOGGER.logp(Level.FINE, CNAME, "startLocalVideo", 
								new StringBuffer().append("callId=").append(cid.getId())
												  .append(" rc=").append(rc)
												  .append(" canvas=").append(canvas)
												  .append(" canvasDisposed=").append(canvasDisposed)
												  .toString());
				}
			}
			catch (Exception e) {
				LOGGER.logp(Level.WARNING, CNAME, "startLocalVideo", e.getMessage(), e);
				throw new TelephonyServiceException(e);
			}
		}
		else if (LOGGER.isLoggable(Level.FINE))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("unable to start local video for invalid callId=");
			if (cid != null)
			{
				sb.append(cid.getId());
			}
			sb.append(" callIds=").append(callIds);
			LOGGER.logp(Level.FINE, CNAME, "startLocalVideo", sb.toString());
		}
	}
	
	public void startRemoteVideo(final CallId cid, 
						   		 final Canvas canvas)
	throws TelephonyServiceException 
	{
		// A null or disposed canvas skips the adapter and leaves rc false. callEndVideo is then
		// dispatched and unable_start_video is thrown. That exception is not a SoftphoneException,
		// so it leaves the method unwrapped.
		if (isValid(cid))
		{
			try {
				boolean canvasDisposed = true;
				boolean rc = false;
				if (canvas != null)
				{
					canvasDisposed = canvas.isDisposed();
				}
				if (!canvasDisposed)
				{
					rc = serviceAdapter.startVideo(cid.getId(), canvas, null);
				}
				if (LOGGER.isLoggable(Level.FINE))
				{
					LOGGER.logp(Level.FINE, CNAME, "startRemoteVideo", 
								new StringBuffer().append("callId=").append(cid.getId())
												  .append(" rc=").append(rc)
												  .append(" canvas=").append(canvas)
												  .append(" canvasDisposed=").append(canvasDisposed)
												  .toString());
				}
				if (rc)
				{
					dispatchVideoEvent("callBeginVideo", cid.getId(), null);
				}
				else 
				{
					dispatchVideoEvent("callEndVideo", cid.getId(), null);
					throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_start_video, cid.getId()));					
				}
			}
			catch (SoftphoneException e) {
				LOGGER.logp(Level.WARNING, CNAME, "startRemoteVideo", e.getMessage(), e);
				throw new TelephonyServiceException(e);
			}
		}
		else if (LOGGER.isLoggable(Level.FINE))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("unable to start remote video for invalid callId=");
			if (cid != null)
			{
				sb.append(cid.getId());
			}
			sb.append(" callIds=").append(callIds);
			LOGGER.logp(Level.FINE, CNAME, "startRemoteVideo", sb.toString());
		}
	}

	public void startVideo(final CallId cid, 
						   final Canvas canvas, 
						   final Canvas localCanvas)
	throws TelephonyServiceException 
	{
		// Only the main canvas gates the start; localCanvas is passed on even when null or
		// disposed. Failure handling is the same as in startRemoteVideo.
		if (isValid(cid))
		{
			try {
				boolean canvasDisposed = true;
				boolean localCanvasDisposed = true;
				boolean rc = false;
				if (canvas != null)
				{
					canvasDisposed = canvas.isDisposed();
				}
				if (localCanvas != null)
				{
					localCanvasDisposed = localCanvas.isDisposed();
				}
				if (!canvasDisposed)
				{
					rc = serviceAdapter.startVideo(cid.getId(), canvas, localCanvas);
				}
				if (LOGGER.isLoggable(Level.FINE))
				{
					StringBuffer sb = new StringBuffer();
					sb.append("callId=").append(cid.getId())
					  .append(" rc=").append(rc)
					  .append(" mainCanvas=").append(canvas)
					  .append(" mainCanvasDisposed=").append(canvasDisposed);
					sb.append(" mainCanvasHandle=");
					sb.append(" localCanvas=").append(localCanvas);
					LOGGER.logp(Level.FINE, CNAME, "startVideo", sb.toString());
				}
				if (rc)
				{
					dispatchVideoEvent("callBeginVideo", cid.getId(), null);
				}
				else 
				{
					dispatchVideoEvent("callEndVideo", cid.getId(), null);
					throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_start_video, cid.getId()));					
				}
			}
			catch (SoftphoneException e) {
				LOGGER.logp(Level.WARNING, CNAME, "startVideo", e.getMessage(), e);
				throw new TelephonyServiceException(e);
			}		
		}
		else if (LOGGER.isLoggable(Level.FINE))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("unable to start video for invalid callId=");
			if (cid != null)
			{
				sb.append(cid.getId());
			}
			sb.append(" callIds=").append(callIds);
			LOGGER.logp(Level.FINE, CNAME, "startVideo", sb.toString());
		}
	}

	public void stopLocalVideo(final CallId cid) throws TelephonyServiceException 
	{
		// The adapter result is only logged, and no event is sent. Any exception is replaced by
		// unable_stop_video for this call id.
		if (isValid(cid))
		{
			try {
				boolean rc = serviceAdapter.stopLocalVideo(cid.getId());
				if (LOGGER.isLoggable(Level.FINE))
				{
					LOGGER.logp(Level.FINE, CNAME, "stopLocalVideo", 
								new StringBuffer().append("callid=").append(cid.getId())
								.append(" rc=").append(rc)
								.toString());
				}
			}
			catch (Exception e) {
				LOGGER.logp(Level.WARNING, CNAME, "stopLocalVideo", e.getMessage(), e);
				throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_stop_video, cid.getId()));					
			}
		}
		else if (LOGGER.isLoggable(Level.FINE))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("unable to stop local video for invalid callId=");
			if (cid != null)
			{
				sb.append(cid.getId());
			}
			sb.append(" callIds=").append(callIds);
			LOGGER.logp(Level.FINE, CNAME, "stopLocalVideo", sb.toString());
		}
	}
	
	public void stopRemoteVideo(final CallId cid) throws TelephonyServiceException 
	{
		// callEndVideo is dispatched whatever the adapter returns; dispatchVideoEvent drops it
		// when the call has already recorded callEndVideo.
		if (isValid(cid))
		{
			try {
				boolean rc = serviceAdapter.stopVideo(cid.getId());
				if (LOGGER.isLoggable(Level.FINE))
				{
					LOGGER.logp(Level.FINE, CNAME, "stopRemoteVideo", 
								new StringBuffer().append("callid=").append(cid.getId())
								.append(" rc=").append(rc)
								.toString());
				}
				dispatchVideoEvent("callEndVideo", cid.getId(), null);
			}
			catch (SoftphoneException e) {
				LOGGER.logp(Level.WARNING, CNAME, "stopRemoteVideo", e.getMessage(), e);
				throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_stop_video, cid.getId()));					
			}
		}
		else if (LOGGER.isLoggable(Level.FINE))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("unable to stop remote video for invalid callId=");
			if (cid != null)
			{
				sb.append(cid.getId());
			}
			sb.append(" callIds=").append(callIds);
			LOGGER.logp(Level.FINE, CNAME, "stopRemoteVideo", sb.toString());
		}
	}

	public void stopVideo(final CallId cid) throws TelephonyServiceException 
	{
		// Same rules as stopRemoteVideo.
		if (isValid(cid))
		{
			try {
				
				if (LOGGER.isLoggable(Level.FINE))
				{
					LOGGER.logp(Level.FINE, CNAME, "stopVideo", 
								new StringBuilder().append("stopping video callid=").append(cid.getId())
												   .toString());
				}
				
				boolean rc = serviceAdapter.stopVideo(cid.getId());

				if (LOGGER.isLoggable(Level.FINE))
				{
					LOGGER.logp(Level.FINE, CNAME, "stopVideo", 
								new StringBuffer().append("after stopping video callid=").append(cid.getId())
											      .append(" rc=").append(rc)
								                  .toString());
				}

				dispatchVideoEvent("callEndVideo", cid.getId(), null);
			}
			catch (SoftphoneException e) {
				LOGGER.logp(Level.WARNING, CNAME, "stopVideo", e.getMessage(), e);
				throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_stop_video, cid.getId()));					
			}
		}
		else if (LOGGER.isLoggable(Level.FINE))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("unable to stop video for invalid callId=");
			if (cid != null)
			{
				sb.append(cid.getId());
			}
			sb.append(" callIds=").append(callIds);
			LOGGER.logp(Level.FINE, CNAME, "stopVideo", sb.toString());
		}
	}

	public void unmuteParticipantAudio(final CallId cid, final String participantId) 
	throws TelephonyServiceException 
	{
		// Same rules as muteParticipantAudio, with the unmuted event types.
		if (isValid(cid))
		{
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CNAME, "unmuteParticipantAudio", "callId=" + cid.getId());
			}
			checkParticipant(cid, participantId);
			try {
				// :todo: implement mute support for participantId
				boolean rc = serviceAdapter.muteAudio(cid.getId(), false);
				if (rc)
				{
					CallEvent e = CallEventFactory.getInstance().createCallEvent();
	                e.setParticipantId(participantId);
	                e.setCallId(cid.getId());
	                String eventType = "participantUnmuted";
	                if (!isLocalParticipantId(participantId))
	                {
		                eventType = "participantUnmutedByModerator";
	                }
	                e.setEventType(eventType);
	                dispatchEvent(e);
	       		}
			}
			catch (Throwable t) {
				LOGGER.logp(Level.FINE, CNAME, "unmuteParticipantAudio", t.getMessage(), t);
			}
		}	
	}

	public void unmuteParticipantVideo(final CallId cid, final String participantId) 
	throws TelephonyServiceException 
	{
		// Same rules as muteParticipantVideo, with the unmuted event types.
		if (isValid(cid))
		{
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CNAME, "unmuteParticipantVideo", "callId=" + cid.getId());
			}
			checkParticipant(cid, participantId);
			try {
				// :todo: implement mute support for participantId
				boolean rc = serviceAdapter.muteVideo(cid.getId(), false);
				if (rc)
				{
	                String eventType = "participantVideoUnmuted";
	                if (!isLocalParticipantId(participantId))
	                {
		                eventType = "participantVideoUnmutedByModerator";
	                }
					dispatchVideoEvent(eventType, cid.getId(), participantId);
				}
			}
			catch (Throwable t) {
				LOGGER.logp(Level.FINE, CNAME, "unmuteParticipantVideo", t.getMessage(), t);
			}
		}	
	}

	/**
	 * Returns the first non-null configuration of another softphone provider, or null when none
	 * has one for the community. This provider is skipped because asking itself would recurse
	 * without end.
	 */
	public Properties getSoftphoneConfiguration(final String communityId) 
	{
		Properties props = null;
		List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < softphoneServiceProviders.size(); i ++)
		{
			SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
			if (sp != this)
			{
				props = sp.getSoftphoneConfiguration(communityId);
				if (props != null)
				{
					break;
				}
			}
		}		
		return props;
	}
		
	/**
	 * <code>isValid</code> - Returns a boolean indicating whether the specified call ID is 
	 * valid for this service provider
	 * @param cid The call ID to validate
	 * @return A boolean indicating whether the specified call ID is valid for this service 
	 * provider
	 */
	public boolean isValid(final CallId cid)
	{
		boolean valid = false;
		if (cid != null)
		{
			valid = isValid(cid.getId());
		}
		return valid;
	}

	/**
	 * <code>isValid</code> - Returns a boolean indicating whether the specified call ID is 
	 * valid for this service provider
	 * @param callId The call ID to validate
	 * @return A boolean indicating whether the specified call ID is valid for this service 
	 * provider
	 */
	public boolean isValid(final String callId)
	{
		// Logs failed checks at FINE and every check at FINEST. && binds tighter than ||, so the
		// condition reads (invalid and FINE) or FINEST.
		boolean valid = false;
		if (callId != null)
		{
			// A call is valid exactly while its id is a key in callIds.
			valid = callIds.containsKey(callId);
		}
		if (!valid && LOGGER.isLoggable(Level.FINE) ||
			LOGGER.isLoggable(Level.FINEST))
		{
			LOGGER.logp(Level.FINE, CNAME, "isValid", 
					new StringBuilder().append("callId=").append(callId)
					                   .append(" valid=").append(valid)
					                   .append(" callIds=").append(callIds)
					                   .toString());			
		}
		return valid;
	}

	public boolean isCallable(final List addresses, final CallOptions options) 
	{
		// True only when two things hold. Another provider must have a softphone configuration for
		// the options' community. SIP parameters must also resolve, either for the addresses or
		// for the ExpectedConferenceAddresses list in the options.
		boolean rc = false;
		Properties props = options != null ? options.getProperties() : null;
		props = getSoftphoneConfiguration(props != null ? props.getProperty("communityId") : null);
		if (props != null && addresses != null && parseSIPParams(addresses) != null)
		{
			rc = true;
		}
		else if (props != null)
		{
			List addrList = (List) options.getProperties().get(
					"ExpectedConferenceAddresses");
			if (addrList != null && parseSIPParams(addrList) != null)
			{
				rc = true;
			}
		}
		return rc;
	}

	/**
	 * Registers every configuration the providers report for the community. This loop skips
	 * this provider, whose own getSoftphoneConfiguration answers with the first configuration
	 * of another provider. An exception from register ends the loop, so later providers are not
	 * registered.
	 */
	public void handleCommunityLogin(final String communityId)
	{
		List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < softphoneServiceProviders.size(); i ++)
		{
			SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
			Properties props = sp != this ? sp.getSoftphoneConfiguration(communityId) : null;
			if (props != null)
			{
				register(props);
			}
		}
	}

	public void handleCommunityLogout(final String communityId) 
	{
		List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < softphoneServiceProviders.size(); i ++)
		{
			SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
			Properties props = sp.getSoftphoneConfiguration(communityId);
			if (props != null)
			{
				unregister(props);
			}
		}
	}

	/**
	 * Offers the alerting call to the other providers in list order and stops at the first that
	 * handles it. This provider is skipped to avoid recursing into this method.
	 */
	public boolean handleAlerting(final String cid, final Object data)
	{
  	    boolean handled = false;
    	List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
    	for (int i = 0; i < softphoneServiceProviders.size(); i ++)
    	{
    		SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
    		if (sp != this && sp.handleAlerting(cid, data))
    		{
    			handled = true;
    			break;
    		}
    	}
    	return handled;		
	}

	/**
	 * Same first-handler-wins delegation as handleAlerting.
	 */
	public boolean handleEvent(final String cid, final Object data)
	{
  	    boolean handled = false;
    	List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
    	for (int i = 0; i < softphoneServiceProviders.size(); i ++)
    	{
    		SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
    		if (sp != this && sp.handleEvent(cid, data))
    		{
    			handled = true;
    			break;
    		}
    	}
    	return handled;		
	}

	/**
	 * Same first-handler-wins delegation as handleAlerting.
	 */
	public boolean handleMessage(final String cid, final Object data) 
	{
  	    boolean handled = false;
    	List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
    	for (int i = 0; i < softphoneServiceProviders.size(); i ++)
    	{
    		SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
    		if (sp != this && sp.handleMessage(cid, data))
    		{
    			handled = true;
    			break;
    		}
    	}
    	return handled;		
	}

	/**
	 * Same first-handler-wins delegation as handleAlerting.
	 */
	public boolean handleRegistered(final String communityId, final Properties props)
	{
  	    boolean handled = false;
    	List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
    	for (int i = 0; i < softphoneServiceProviders.size(); i ++)
    	{
    		SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
    		if (sp != this && sp.handleRegistered(communityId, props))
    		{
    			handled = true;
    			break;
    		}
    	}
    	return handled;		
	}

	/**
	 * Same first-handler-wins delegation as handleAlerting.
	 */
	public boolean handleUnregistered(final String communityId, final Properties props)
	{
  	    boolean handled = false;
    	List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
    	for (int i = 0; i < softphoneServiceProviders.size(); i ++)
    	{
    		SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
    		if (sp != this && sp.handleUnregistered(communityId, props))
    		{
    			handled = true;
    			break;
    		}
    	}
    	return handled;		
	}

	public String getServiceType() 
	{
		return CallServiceProvider.SERVICE_TYPE;
	}

	/**
	 * First non-null answer from another provider; null when none answers.
	 */
	public String getLocalHostAddress(final String communityId)
	{
		String addr = null;
    	List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
    	for (int i = 0; i < softphoneServiceProviders.size(); i ++)
    	{
    		SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
    		if (sp != this)
    		{
    			addr = sp.getLocalHostAddress(communityId);
    			if (addr != null)
    			{
    				break;
    			}
    		}
    	}
    	return addr;
	}

	/**
	 * First non-null answer from another provider; null when none answers.
	 */
	public Properties getProperties(final String communityId)
	{
		Properties props = null;
    	List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
    	for (int i = 0; i < softphoneServiceProviders.size(); i ++)
    	{
    		SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
    		if (sp != this)
    		{
    			props = sp.getProperties(communityId);
    			if (props != null)
    			{
    				break;
    			}
    		}
    	}
    	return props;
    }

    /**
     * <code>getProperty</code> - Retrieves the specified property from the sip configurations
     * or preferences; for the validate response key only a <code>false</code> value is accepted
     * @param community The community which is mapped to the SIP provider from which 
     * properties are merged into preferences
     * @param key The property to retrieve
     * @return The property or <code>null</code> if it is not present
     */
    public Object getProperty(final String community, final String key)
    {
    	// Searches the community's SIP properties first, then the adapter's configurations in
    	// their order, and the first match wins. The list is a copy, so inserting at the front
    	// leaves the adapter's list unchanged. key must be non-null.
    	Object value = null;
    	String statusFilter = null;
    	// For this key only the string "false" counts as a match. Configurations answering "true"
    	// then "false" give "false", and all "true" gives null.
    	if (key.equals("sip.validate.response.received"))
       	{
    		statusFilter = Boolean.FALSE.toString();
    	}
       	Properties sipProps = getProperties(community);
       	final List orderedConfigs = new ArrayList(serviceAdapter.getConfigs());
       	if (sipProps != null)
       	{
           	orderedConfigs.add(0, sipProps);
       	}
    	// Continue to search until all the sip configs or preferences have been searched based on filter
    	for (int i = 0, length = orderedConfigs.size(); i < length; i++)
    	{
    		final Properties pr = (Properties)orderedConfigs.get(i);
    		Object property = Preferences.getPreferences().getProperty(key, pr);
    		if (statusFilter != null &&
    			statusFilter.equals(property))
    		{
    			value = property;
    			break;
    		}
    		else if (statusFilter == null &&
    			     property != null)
    		{
    			value = property;
    			break;
    		}
    	}
       	return value;
    }

    /**
     * <code>pauseOtherSoftphoneCalls</code> - Pauses any active softphone calls except for the specified
     * call
     * @param cid The active call on which participants should not be paused
     */
    public void pauseOtherSoftphoneCalls(final String cid) 
    {
    	// Walks a snapshot of the call ids. A call without a listener proxy is paused unless it is
    	// cid itself. A call with a proxy, or cid itself, is paused only when all of these hold:
    	// it belongs to the sipphone provider, neither it nor its placeId is cid, and the call
    	// manager's call for that placeId is not already paused. Any exception ends the whole loop
    	// and is logged only at FINER.
    	try {
	    	Object[] keys = callIds.keySet().toArray();
	    	for (int i = 0; i < keys.length; i ++)
	        {	    	
		    	final CallId c = (CallId)callIds.get(keys[i]);
		    	final CallListener l = getCallListenerProxy(c.getId());
		    	if (LOGGER.isLoggable(Level.FINE))
		    	{
		    		LOGGER.logp(Level.FINE, CNAME, "pauseOtherSofpthoneCalls", 
		    				    new StringBuffer().append("callId=").append(cid)
		    				    		          .append(" cid=").append(c.getId())
		    				                      .append(" callListenerProxy=").append(l)
		    				                      .toString());
		    	}
		    	// :todo: need to set properties data on calls to
		    	// indicate originating call service provider otherwise
		    	// we can end up in a situation where the properties can
		    	// be null and the call will not be terminated
		    	if (l == null && !c.getId().equals(cid))
		    	{
					pauseCall(c);
		    	}
		    	else 
		    	{
		    		Properties providerData = ((Properties)c.getProviderData());
		    		String sipCallId = providerData.getProperty("placeId");
		    		// if current call is a sip call that does not match the cid and its
		    		// associated call is not paused then pause it
		    		if ("com.ibm.collaboration.realtime.telephony.sipphone".equals(
					    providerData.getProperty("ServiceProviderId")) &&
					    !c.getId().equals(cid) &&
					    !cid.equals(sipCallId) &&
					    sipCallId != null)
					{
			    		// get handle to the associated call
						final CallInternal currentCall = (CallInternal)CallFactory.getInstance().createCallManager().getCall(sipCallId);
						if (!currentCall.isPaused())
						{
							pauseCall(c);
						}
					}
		    	}
	        }   
    	}
		catch (Throwable t)
    	{
		    LOGGER.logp(Level.FINER, CNAME, "pauseOtherSofpthoneCalls", t.toString(), t);
    	}
	}

	public void handleTokenGenerated(final String communityId, 
			                         final String loginToken)
	{
    	// notify the call service providers for the specified communityId
    	List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
    	for (int i = 0; i < softphoneServiceProviders.size(); i ++)
    	{
    		SoftphoneServiceProvider sp = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
    		Properties props = sp.getSoftphoneConfiguration(communityId);
    		if (props != null)
    		{
    			updateRegistration(props, loginToken);
    		}
    	}
	}

	public void writeSummary(PrintWriter writer) 
	{
		// Diagnostic dump; any exception stops the output and is logged at FINER.
		try {
			int i = 0;
			writer.println("SIP Service Endpoint Addresses:");
			writer.println("=============================================");
			EndpointDescriptor arr[] = (EndpointDescriptor [])endpoints.values().toArray(
															 new EndpointDescriptor[endpoints.size()]);
			for (i = 0; i < arr.length; i++)
			{
				writer.println(arr[i].getAddressUri());
			}
			writer.println();
	    	writer.println("SIP Service Calls:");
		    writer.println("=============================================");
			CallId ids[] = (CallId [])callIds.values().toArray(new CallId[callIds.size()]);
			for (i = 0; i < ids.length; i ++)
			{	    	
				CallId cid = ids[i];
				writer.println("callId=" + cid.getId());
				writer.println("connectionId=" + cid.getConnectionId());
				Properties props = (Properties)cid.getProviderData();
				if (props != null)
				{
					writer.println(LoggingUtil.getMapAsString(props, false));
				}
				writer.println("_____________________________________________");
			}
			writer.println();
			serviceAdapter.writeSummary(writer);
		}
		catch (Throwable t)
		{
		    LOGGER.logp(Level.FINER, CNAME, "writeSummary", t.toString(), t);
		}
	}
	
	public void initialize() throws TelephonyServiceException 
	{
	}

	public void destroy() throws TelephonyServiceException 
	{
		// Adapter shutdown failures are only logged, so the call map and listeners are still
		// cleared. No callTerminated is sent for calls still open.
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "destroy", "callIds=" + callIds);
		}
		try {
			serviceAdapter.destroy();
		}
		catch (Throwable t) {
			LOGGER.logp(Level.FINE, CNAME, "destroy", t.getMessage(), t);
		}
		callIds.clear();
		_listenerManager.removeAllListeners();
	}

	/**
	 * Starts an outgoing call to the given addresses.
	 *
	 * @param addresses
	 *            a list of TelephonyAddresses
	 * @param options
	 *            a valid call options object
	 * @return a CallID representing this outgoing call
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public CallId startCall(List addresses, CallOptions options) 
	throws TelephonyServiceException 
	{
		// Requires options and at least two addresses. The first two address URIs go to the
		// adapter as a first-party call, always audio only. A result of -1 means no call was
		// created, and null is returned. The Properties returned by the options, or a new one,
		// becomes the call's provider data and receives call.id.
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "startCall", 
					new StringBuffer().append("addresses=").append(addresses)
					                  .append(" options=").append(options)
					                  .toString());
		}
		CallId cid = null;
		String id = null;
		Properties sip = options.getProperties() != null ? 
				options.getProperties() : new Properties();
		try {
	    	String uri1 = ((Address)addresses.get(0)).getAddressUri();
	    	String uri2 = ((Address)addresses.get(1)).getAddressUri();
	        int callid = serviceAdapter.startFPCCCall(uri1, uri2, AUDIO_ONLY);
			if (callid != -1)
			{
		        id = String.valueOf(callid);
		        sip.setProperty(PROPERTY_CALL_ID, id);
				cid = new CallId(id, sip);
		        callIds.put(id, cid);
			}
		}
		catch(Throwable t) {
	        // id is assigned only after the adapter has created a call, so this rollback applies
	        // only when registering that call failed. Any failure surfaces as
	        // unknown_service_error.
	        if (id != null)
			{
				callIds.remove(id);
			}
			LOGGER.logp(Level.FINE, CNAME, "startCall", t.getMessage(), t);
	        throw new TelephonyServiceException(Errors.unknown_service_error, t);
		}
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "startCall", 
					new StringBuffer().append("addresses=").append(addresses)
					                  .append(" options=").append(options)
					                  .toString());
		}
		return cid;
	}
	
	/**
	 * Leaves a call.
	 *
	 * @param cid
	 *            the call to terminate.
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void leaveCall(CallId cid) 
	throws TelephonyServiceException 
	{
		endCall(cid);
    }

    /**
     * Ends an outgoing or incoming call.
     *
     * @param cid
     *            the call to terminate.
     * @exception TelephonyServiceException
     *                an exception in the telephony service
     */
    public void endCall(CallId cid) 
    throws TelephonyServiceException 
    {
    	// Disconnect failures are only logged, so a valid call always leaves callIds, and gets
    	// callTerminated here unless handleDisconnected has already sent it. The event must go
    	// out before the removal: without a listener proxy, dispatchEvent drops events whose
    	// call id is no longer registered. If dispatchEvent throws, the call stays registered.
    	if (isValid(cid))
		{
    		if (LOGGER.isLoggable(Level.FINE))
			{
    			LOGGER.logp(Level.FINE, CNAME, "endCall", "callId=" + cid.getId());
    		}
			String id = cid.getId();
            try {
        		serviceAdapter.disconnect(id);
           	}
            catch (Throwable t) {
    			LOGGER.logp(Level.FINE, CNAME, "endCall", t.getMessage(), t);
            }
    		// generate call terminated event
            CallEvent e = CallEventFactory.getInstance().createCallEvent();
            e.setEventType("callTerminated");
            e.setCallId(id);
            if (!((Properties)callIds.get(id).getProviderData()).containsKey("callTerminated"))
            {
                dispatchEvent(e);
            }
            callIds.remove(cid.getId());
		}
		else if (LOGGER.isLoggable(Level.FINE))
		{
            if (cid == null)
            {
    			LOGGER.logp(Level.FINE, CNAME, "endCall", "cid is null");
            }
            else 
            {
    			LOGGER.logp(Level.FINE, CNAME, "endCall", "invalid cid=" + cid.getId());
            }
		}
    }
    
    /**
     * <code>broadcastSupportedCapabilities</code> - Fires an event notification 
     * with the list of capabilities
     * @param callId the call identifier for the call whose capabilities are requested; if the call identifier
     * is unspecified the default call capabilities will be broadcasted
     * @throws TelephonyServiceException
     */
    public void broadcastSupportedCapabilities(final CallId callId)
    throws TelephonyServiceException
    {
    	super.broadcastSupportedCapabilities(callId);
    }

    /**
     * <code>getSupportedCapabilities</code> - Returns a list of the supported capabilities
     * @param callId the call identifier for the call whose capabilities are requested; an empty
     * set is returned if the call identifier is not valid
     * @return a list of the supported capabilities (ex. "addParticipant", "leaveCall", "audio", "video", etc.)
     * @throws TelephonyServiceException
     */
    public Set<String> getSupportedCapabilities(final CallId callId)
    throws TelephonyServiceException
    {
    	// An unknown call gets an empty set, not the defaults. Otherwise the result is the
    	// defaults plus each checked name whose check passes for this call. delayStartVideo is not
    	// in the checked list, so it never appears here even when supported.
    	Set<String> capabilities = null;
    	if (isValid(callId))
    	{
    		capabilities = new HashSet<String>();
    		capabilities.addAll(DEFAULT_CAPABILITIES);
    		final String[] check = new String[] { 
    				  "audio",
    				  "audioDeviceControl",
    				  "avDeviceControl",
    				  "phoneDeviceControl",
    				  "setParticipantVolume",
    				  "recordAudio",
    				  "recordLocalStream",
    				  "sipUri",
    				  "muteParticipantAudio",
    				  "muteParticipantVideo",
    				  "video", 
    				  "videoDeviceControl",
    				  "videoRequiresActiveCall",
    				  "dtmfEvent", 
    				  "dtmfDigits",
    				  "audioStatistics",
    				  "videoStatistics" 
			}; 
    		for (int i = 0; i < check.length; i ++)
    		{
    			if (isCapabilitySupported(check[i], callId))
    			{
    				capabilities.add(check[i]);
    			}
    			else 
    			{
    				capabilities.remove(check[i]);
    			}
    		}
    	}
    	else 
    	{
    		capabilities = new HashSet<String>(0);
    	}
    	return capabilities;
    }
    
    /**
     * <code>isCapabilitySupported</code> - Returns whether the specified capability is supported
     * @param capability The specified capability
     * @return Whether the specified capability is supported
     */
    public boolean isCapabilitySupported(final String capability)
    {
    	// With no call, the DTMF, statistics and delayStartVideo checks answer false, and any
    	// exception also means false.
    	boolean supported = false;    	
    	try {
    		supported = isCapabilitySupported(capability, null);
    	}
    	catch (Throwable t) {
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", t.getMessage(), t);
			}    		
    	}
    	return supported;
    }

    /**
     * <code>isCapabilitySupported</code> - Returns whether the specified capability is supported
     * @param capability The specified capability
     * @param cid The optional specified call ID
     * @return Whether the specified capability is supported
     * @exception TelephonyServiceException an error occurred
     */
    public boolean isCapabilitySupported(final String capability, 
    					    	         final CallId cid)
    					    	     
	throws TelephonyServiceException
    {
    	boolean supported = false;
    	// Default capabilities answer true before any specific check, so adding a name to
    	// DEFAULT_CAPABILITIES bypasses its check below. Unknown names answer false. The device
    	// checks rely on the controller getters throwing when a device is missing; those
    	// exceptions are caught and mean false.
    	if (DEFAULT_CAPABILITIES.contains(capability))
    	{
    		supported = true;
    	}
        else if ("audio".equals(capability) || 
        	"audioDeviceControl".equals(
        	capability) ||
        	"avDeviceControl".equals(
        	capability) ||
        	"phoneDeviceControl".equals(
            capability)) 
       	{ 
    		try {
    	       	supported = getVoiceChatDeviceController() != null;
    		}
    		catch (Throwable t) {
    			if (LOGGER.isLoggable(Level.FINE))
				{
    	   			LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", t.getMessage(), t);
    			}    		
    		}
        }
        else if ("setParticipantVolume".equals(
       	    	 capability))
        {
    		try {
            	supported = getAudioVideoDeviceController() != null ?
            			getAudioVideoDeviceController().isCapabilitySupported("microphoneVolume") : 
            				false;
        	}
    		catch (Throwable t) {
    			if (LOGGER.isLoggable(Level.FINE))
				{
    				LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", t.getMessage(), t);
				}    		
    		}
        }
        else if ("recordAudio".equals(
        	     capability) ||
        	     "recordLocalStream".equals(
        	     capability))
        {
           	supported = Preferences.getPreferences().getBoolean(
           			"audio.recording.enabled");
        }
    	else if ("sipUri".equals(capability))
		{
           	supported = Preferences.getPreferences().getBoolean(
           			"sip.enabled");
		}
     	else if ("muteParticipantAudio".equals(
        	     capability) ||
        	     "muteParticipantVideo".equals(
        	     capability))
    	{
    		supported = true;
    	}
        else if ("video".equals(
        		 capability) ||
        		 "videoDeviceControl".equals(
        		 capability) ||
        		 "videoRequiresActiveCall".equals(
             	 capability))
       	{
    		try {
           		supported = getVideoChatDeviceController() != null;
    		}
    		catch (Throwable t) {
    			if (LOGGER.isLoggable(Level.FINE))
    			{
    				LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", t.getMessage(), t);
    			}    		
    		}
        }
        else if ("delayStartVideo".equals(
                 capability))
        {
        	// Needs both the delay.video.enabled preference and the call's call.video.delay
        	// property parsing as true. For a null or unknown call the property is null and the
        	// answer false.
        	final String delay = this.getCallProperty(cid, PROPERTY_CALL_VIDEO_DELAY);
           	supported = Preferences.getPreferences().getBoolean(
           			"delay.video.enabled") && delay != null && 
           				Boolean.parseBoolean(delay);
        }
        else if ("dtmfEvent".equals(
        		 capability) ||
        		 "dtmfDigits".equals(
        		 capability))
        {
    		try {
            	// DTMF support is a per-call answer from the adapter; without a valid call it is
            	// false.
            	supported = isValid(cid) ? serviceAdapter.hasDTMF(cid.getId()) : 
            					   		   false;
    		}
    		catch (Throwable t) {
    			if (LOGGER.isLoggable(Level.FINE))
				{
    	   	    	LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", t.getMessage(), t);
    			}    		
    		}
        }
        else if ("audioStatistics".equals(
        		 capability))
        {
        	// Statistics count as supported only once a statistics property has been set on the
        	// call.
        	supported = getCallProperty(cid, PROPERTY_CALL_AUDIO_STATISTICS) != null;
        }
        else if ("videoStatistics".equals(
        		 capability))
        {
        	supported = getCallProperty(cid, PROPERTY_CALL_VIDEO_STATISTICS) != null;
        }
        return supported;
    }
    
    /**
	 * <code>getParticipantVolume</code> - Returns the volume for the specified participant 
	 * on the specified call
	 * @param cid The call identifier
	 * @param participantId The participant ID
	 * @return The volume level (0-1) or <code>-1</code> if this operation is not supported
	 * @exception TelephonyServiceException error occurred getting volume
	 */
    public double getParticipantVolume(final CallId cid, 
    								   final String participantId)
	throws TelephonyServiceException
    {
    	// Only the local participant has a volume, namely the microphone volume. Any other
    	// participant ends in unknown_participant, and an unknown call returns -1.
    	// checkParticipant records the participant on the call first, even when the request then
    	// fails.
    	double volume = -1;
    	if (isValid(cid))
    	{
    		if (LOGGER.isLoggable(Level.FINE))
			{
    			LOGGER.logp(Level.FINE, CNAME, "getParticipantVolume", "callId=" + cid.getId());
			}
    		checkParticipant(cid, participantId);
    		if (isLocalParticipantId(participantId))
    		{
    			volume = getVoiceChatDeviceController().getMicrophoneVolume();
    		}
    		else 
    		{
    			ExceptionThrower.throwServiceException(new TelephonyServiceException(Errors.unknown_participant));
    		}
    	}    	
		return volume;
    }
    
    /**
  	 * <code>setParticipantVolume</code> - Sets the volume for the specified participant 
  	 * on the specified call
  	 * @param cid The call identifier
  	 * @param participantId The participant ID
  	 * @param volume The volume level (0-1)
  	 * @exception TelephonyServiceException error occurred setting volume
  	 */
    public void setParticipantVolume(final CallId cid, 
     								 final String participantId, 
     								 final double volume)
	throws TelephonyServiceException
    {
    	// Without setParticipantVolume support the request is silently ignored. With it, only the
    	// local participant's microphone volume can be set; any other participant ends in
    	// unknown_participant.
    	if (isValid(cid))
    	{
    		if (LOGGER.isLoggable(Level.FINE))
  			{
      			LOGGER.logp(Level.FINE, CNAME, "setParticipantVolume", "callId=" + cid.getId());
  			}
    		checkParticipant(cid, participantId);
    		boolean capability = isCapabilitySupported("setParticipantVolume");
    		if (capability &&
    			isLocalParticipantId(participantId))
    		{
    			getVoiceChatDeviceController().setMicrophoneVolume(volume);
    		}
    		else if (capability)
    		{
    			ExceptionThrower.throwServiceException(new TelephonyServiceException(Errors.unknown_participant));
    		}
    	}
    }

    /**
	 * <code>muteParticipant</code> - Mutes the specified participant on the specified call
	 * @param cid The call identifier
	 * @param participantId The participant ID
	 * @exception TelephonyServiceException error occurred muting participant
  	 */
	public void muteParticipant(final CallId cid, 
							 	final String participantId)
	throws TelephonyServiceException
    {
		muteParticipantAudio(cid, participantId);
    }

    /**
	 * <code>unmuteParticipant</code> - Unmutes the specified participant on the specified call
	 * @param cid The call identifier
	 * @param participantId The participant ID
	 * @exception TelephonyServiceException error occurred unmuting participant
  	 */
	public void unmuteParticipant(final CallId cid, 
								  final String participantId)
	throws TelephonyServiceException
    {
		unmuteParticipantAudio(cid, participantId);
    }

    /**
     * <code>sendDtmfDigits</code> - Sends DTMF digits
     * @param cid The call identifier
     * @param digits The digits to send
     * @throws TelephonyServiceException
     */
    public void sendDtmfDigits(final CallId cid, final String digits)
    throws TelephonyServiceException
    {
    	// One adapter send per character, in order. An empty string sends nothing, and digits must
    	// be non-null. Unknown calls are ignored.
    	if (isValid(cid))
    	{
    		char[] chars = digits.toCharArray();
    		for (int i = 0; i < chars.length; i ++)
    		{
    			serviceAdapter.sendDTMF(cid.getId(), chars[i]);
    		}
    	}    	
    }
    
    /**
     * <code>sendDtmfEvent</code> - Sends a DTMF event
     * @param cid The call identifier
     * @param event The event to send
     * @throws TelephonyServiceException
     */
    public void sendDtmfEvent(final CallId cid, final int event)
    throws TelephonyServiceException
    {
    	if (isValid(cid))
    	{
    		serviceAdapter.sendDTMF(cid.getId(), event);
    	}
    }

    /**
     * <code>getPhoneDeviceController</code> - Returns PhoneDeviceController for the current 
     * service provider
     * @return PhoneDeviceController
     * @throws TelephonyServiceException
     */
    public PhoneDeviceController getPhoneDeviceController()
    throws TelephonyServiceException
    {
        return serviceAdapter.getDeviceController();
    }

    /**
     * <code>getAudioPlayer</code> - Returns MediaPlayer for the current 
     * service provider and call
     * @param callId The call identifier
     * @return MediaPlayer
     * @throws TelephonyServiceException
     */
    public MediaPlayer getAudioPlayer(final CallId callId)
    throws TelephonyServiceException
    {
        // callId is not used; the voice chat controller must also be a MediaPlayer, or the cast
        // fails.
        return (MediaPlayer)this.getVoiceChatDeviceController();
    }
	
	/**
	 * Gets the endpoints available from the telephony provider.
	 * @return a list of endpoint descriptors (might be empty)
	 * 
	 * @exception TelephonyServiceException if a service exception occurs
	 */
	public List getEndpoints() 
	throws TelephonyServiceException{
		// A fixed-size snapshot; later endpoint changes do not show in it.
		return Arrays.asList(endpoints.values().toArray());
	}
	
	/**
	 * Gets the obsolete endpoints; not supported by this provider.
	 * @return always <code>null</code>
	 * 
	 * @param userDefinedEndpoints - user defined endpoints
	 * @exception TelephonyServiceException if a service exception occurs
	 */
	public List<EndpointDescriptor> getObsoleteEndpoints(final List<EndpointDescriptor> userDefinedEndpoints)
		throws TelephonyServiceException
	{
		return null;
	}

    /**
     * <code>pauseCall</code> - Explicitly pauses the specified call
     * identifier; when a call is paused the service provider implementation will 
     * <ul>
     * <li/>fire a participantPaused event for the local participant
     * <li/>fire a callPaused event
     * <li/>play the <em>on hold</em> tone
     * </ul>
     * @param cid The call identifier to pause
     * @throws TelephonyServiceException
     */
    public void pauseCall(CallId cid) 
    throws TelephonyServiceException
    {
    	// Events and the on-hold sound follow only when the adapter reports a successful pause:
    	// participantPaused for the local participant, then callPaused. A null pause sound means
    	// no sound. Failures are logged at FINE and swallowed.
    	if (isValid(cid))
    	{
    		String id = cid.getId();
    		if (LOGGER.isLoggable(Level.FINE))
  			{
      			LOGGER.logp(Level.FINE, CNAME, "pauseCall", "callId=" + cid);
  			}
    		try {
	    		if (serviceAdapter.pause(id, true))
	    		{
	    			String participantId = getLocalParticipantId(id);
	    			CallEvent e = CallEventFactory.getInstance().createCallEvent();
	    			e.setEventType("participantPaused");
	    			e.setParticipantId(participantId);
	    			e.setCallId(id);
	    			dispatchEvent(e);
					e = CallEventFactory.getInstance().createCallEvent();
					e.setEventType("callPaused");
					e.setCallId(id);
		            dispatchEvent(e);
		            // play the pause call sound
		            String onhold = serviceAdapter.getDeviceController().getPauseCallSound();
		            if (onhold != null)
		            {
		            	serviceAdapter.getDeviceController().play(onhold);
		            }
	    		}
    		}
    		catch (Throwable t) {
    			LOGGER.logp(Level.FINE, CNAME, "pauseCall", t.getMessage(), t);
    		}
    	}
    }

    /**
     * <code>resumeCall</code> - Explicitly resumes the specified call 
     * identifier; when a call is resumed the service provider implementation will 
     * <ul>
     * <li/>fire a participantResumed event for the local participant
     * <li/>fire a callResumed event
     * <li/>play the <em>resume</em> tone
     * </ul>
     * @param cid The call identifier to resume
     * @throws TelephonyServiceException
     */
    public void resumeCall(CallId cid) 
    throws TelephonyServiceException
    {
    	// Same sequence as pauseCall for resume; the resume sound is held in onhold here.
    	if (isValid(cid))
    	{
    		String id = cid.getId();
    		if (LOGGER.isLoggable(Level.FINE))
  			{
      			LOGGER.logp(Level.FINE, CNAME, "resumeCall", "callId=" + cid);
  			}
    		try {
	    		if (serviceAdapter.pause(id, false))
	    		{
	    			String participantId = getLocalParticipantId(id);
	    			CallEvent e = CallEventFactory.getInstance().createCallEvent();
	    			e.setEventType("participantResumed");
	    			e.setParticipantId(participantId);
	    			e.setCallId(id);
	    			dispatchEvent(e);
					e = CallEventFactory.getInstance().createCallEvent();
					e.setEventType("callResumed");
					e.setCallId(id);
		            dispatchEvent(e);
		            // play the resume call sound
		            String onhold = serviceAdapter.getDeviceController().getResumeCallSound();
		            if (onhold != null)
		            {
		            	serviceAdapter.getDeviceController().play(onhold);
		            }
	    		}
    		}
    		catch (Throwable t) {
    			LOGGER.logp(Level.FINE, CNAME, "resumeCall", t.getMessage(), t);
    		}
    	}
    }

	/**
	 * Adds a moderator to a call.
	 *
	 * @param cid
	 *            the call on which the participant should be added
	 * @param participantId
	 *            the participant ID
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void addModerator(final CallId cid, final String participantId)
	throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}
	
	/**
	 * Removes a moderator from a conference call.
	 *
	 * @param cid
	 *            the call on which the participant should be removed
	 * @param participantId
	 *            the participant ID
	 
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void removeModerator(final CallId cid, final String participantId)
	throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}
	
	/**
	 * Accepts an incoming call.
	 *
	 * @param connectionHandle
	 *            the connection to accept and to establish a call on.
	 * @return a call ID
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public CallId acceptIncomingCall(String connectionHandle) 
	throws TelephonyServiceException 
	{
		// An unknown handle yields null without error. getSRTPConfig returns {suite, key,
		// parameters}. answer receives the key (index 1) before the suite (index 0), and the
		// parameters are not passed. Any failure, including one from the media policy or token
		// lookup, is logged and rethrown wrapped.
		CallId cid = getCallId(connectionHandle);
		if (cid != null) 
		{
			try {
    			String sipUri[] = getSRTPConfig(cid);
				String authToken = getTURNAuthToken(cid.getCommunityId());
				serviceAdapter.answer(connectionHandle, getCallMode(cid), sipUri[1], sipUri[0], authToken);
			}
			catch (Throwable t) {
				LOGGER.logp(Level.WARNING, CNAME, "acceptIncomingCall", t.getMessage(), t);
				throw new TelephonyServiceException(t);
			}
		}
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, 
						CNAME, 
						"acceptIncomingCall", 
						new StringBuffer().append("callId=").append(connectionHandle).
						                   append(" cid=").append(cid).toString());
		}
		return cid;
	}

	/**
	 * Accepts an incoming call.
	 *
	 * @param cid
	 *            the call to accept and to establish a call on.
	 * @param options
	 *            a valid call options object
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void connectCall(CallId cid, CallOptions options) 
	throws TelephonyServiceException 
	{
		 // cid must be non-null; its id serves as the connection handle.
		 connectIncomingCall(cid.getId(), options);
	}

	/**
	 * Accepts an incoming call.
	 *
	 * @param connectionHandle
	 *            the connection to accept and to establish a call on.
	 * @param options
	 *            a valid call options object
	 * @return a call ID
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public CallId connectIncomingCall(String connectionHandle, CallOptions options) 
	throws TelephonyServiceException 
	{
		// An unknown handle returns null with nothing done. options must be non-null. Option
		// properties are merged into provider data and the community id is set before accepting.
		// This order is needed because acceptIncomingCall reads CallMedia through getCallMode, and
		// reads the community id for the audio-only policy and the TURN token.
		CallId cid = getCallId(connectionHandle);
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "connectIncomingCall", 
						new StringBuffer().append("callId=").append(connectionHandle)
						                  .append(" options=").append(options)
						                  .toString());
		}
		if (cid != null)
		{
			try {
				Properties provider = (Properties)cid.getProviderData();
				Properties p = options.getProperties();
				if (p != null)
				{
					provider.putAll(p);
					cid.setCommunityId(p.getProperty("communityId"));
				}
				acceptIncomingCall(connectionHandle);
				// The entry exists only when the options carry it, as the options built by
				// dispatchIncomingCallEvent do; the caller then becomes a participant. A failure
				// to add that participant is logged and does not fail the connect.
				IncomingCallEvent e = (IncomingCallEvent)provider.get(
						"incomingCallEvent");
				if (e != null)
				{
					Person person = TelephonyCoreUtil.createPerson(e.getCallerName());
					Address addr = TelephonyCoreUtil.createAddress(person, true);
					try {
						addParticipants(cid, Arrays.asList(new Address[] { addr }));
					}
					catch (Exception ex) {
						LOGGER.logp(Level.WARNING, CNAME, "connectIncomingCall", ex.getMessage(), ex);
					}
				}
			}
			catch (Throwable t) {
				LOGGER.logp(Level.WARNING, CNAME, "connectIncomingCall", t.getMessage(), t);
				throw new TelephonyServiceException(t);
			}
		}
		return cid;
	}

	/**
	 * Rejects an incoming call.
	 *
	 * @param connectionHandle
	 *            the call to reject.
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void rejectIncomingCall(String connectionHandle) 
	throws TelephonyServiceException 
	{
    	// Unknown handles are ignored. The id stays in callIds, so the callTerminated event still
    	// passes the validity check in dispatchEvent.
    	CallId cid = getCallId(connectionHandle);
		if (cid != null)
		{
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CNAME, "rejectIncomingCall", "callId=" + connectionHandle);
			}
			try {
				serviceAdapter.decline(connectionHandle);
   			    CallEvent e = CallEventFactory.getInstance().createCallEvent();
			    e.setEventType("callTerminated");
			    e.setCallId(connectionHandle);
		        dispatchEvent(e);
			}
			catch (Throwable t) {
				LOGGER.logp(Level.WARNING, CNAME, "rejectIncomingCall", t.getMessage(), t);
				throw new TelephonyServiceException(t);
			}
		}
	}
	
	/**
	 * Adds more participants (identified by their addresses) to a call
	 *
	 * @param cid
	 *            the call on which the participant should be added
	 * @param list
	 *            a list of TelephonyAddress objects
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void addParticipants(CallId cid, List list) 
	throws TelephonyServiceException 
	{
		// Each address yields participantAdded and then a call.id entry, which is what makes it
		// appear in getParticipants. Duplicate addresses give repeated events but a single
		// participant entry. list must be non-null.
		if (isValid(cid))
		{
			for (int i = 0; i < list.size(); i++)
			{
				ParticipantAddedEvent e = CallEventFactory.getInstance().createParticipantAddedEvent();
				Address a = (Address)list.get(i);
				String participantId = a.getParticipantId();
				e.setDisplayName(a.getParticipantName());
		        e.setEventType("participantAdded");
		        e.setCallId(cid.getId());
		        e.setParticipantId(participantId);
		        e.setCommunityId(a.getCommunityId());
		        e.setAddressUri(a.getAddressUri());
				dispatchEvent(e);
				setParticipantProperty(cid, participantId, PROPERTY_CALL_ID, cid.getId());
	        }
		}
	}

	/**
	 * Removes a participant (identified by ID) from a conference call.
	 *
	 * @param cid
	 *            the call on which the participant should be removed
	 * @param participantId
	 *            the participant ID
	 
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void removeParticipant(final CallId cid, final String participantId)
	throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * Removes more participants (identified by their IDs) from a conference call.
	 *
	 * @param cid
	 *            the call on which the list of participants should be removed
	 * @param participantIds
	 *            a list of participant IDs
	 
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void removeParticipants(CallId cid, List participantIds) 
	throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * Set a property value for a call and fire a callProperties event, unless an 
	 * existing statistics property is being updated. This method cannot be used 
	 * to set the participant list.
	 *
	 * @param cid
	 *            the cid for the call to set the property value on
	 * @param propName
	 *            the name of the property to set
	 * @param propValue
	 *            the value of the property to set
	 
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void setCallProperty(final CallId cid, 
			                    final String propName, 
			                    final String propValue)
	throws TelephonyServiceException 
	{
		// Ignored for unknown calls, a null name or value, and call.participants, whose value is a
		// nested Properties rather than a string. The old value is read before the overwrite so
		// that statistics updates fire callProperties only for the first value: setting
		// call.audio.statistics twice yields one event. Every other property fires on each set,
		// even when the value is unchanged. The event carries the provider data Properties object.
		if (isValid(cid) && 
			propName != null && 
			!propName.equals(PROPERTY_CALL_PARTICIPANTS) &&
			propValue != null)
		{
			if (LOGGER.isLoggable(Level.FINEST))
			{
				StringBuffer sb = new StringBuffer();
				sb.append("callId=").append(cid.getId())
					.append(" propName=").append(propName)
					.append(" propValue=").append(propValue);
						LOGGER.logp(Level.FINEST, CNAME, "setCallProperty", sb.toString());			
			}
			Properties props = (Properties)cid.getProviderData();
			String currentValue = props.getProperty(propName);
			props.setProperty(propName, propValue);
			boolean fireEvent = true;
			if (currentValue != null && 
					(PROPERTY_CALL_AUDIO_STATISTICS.equals(propName) ||
					 PROPERTY_CALL_VIDEO_STATISTICS.equals(propName)))
			{
				fireEvent = false;
			}
			if (fireEvent)
			{
		        CallPropertiesEvent e = CallEventFactory.getInstance().createCallPropertiesEvent();
		        e.setEventType("callProperties");
	    		e.setCallId(cid.getId());
	    		e.setProperties(props);
	    		dispatchEvent(e);
			}
		}
	}

	/**
	 * Set a property value for a particular participant.
	 *
	 * @param cid
	 *            the cid for the call to set the property value on
	 * @param participantId
	 *            the participant ID to set the property value on
	 * @param propName
	 *            the name of the property to set
	 * @param propValue
	 *            the value of the property to set
	 
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void setParticipantProperty(CallId cid, String participantId, String propName, String propValue)
	throws TelephonyServiceException 
	{
		// Participant data lives at provider data, then call.participants, then the participant
		// id, then a Properties of name/value pairs; both levels are created on first use. Unknown
		// calls are ignored. The participant id and the value must be non-null, since Properties
		// rejects null keys and values.
		if (isValid(cid))
		{
			if (LOGGER.isLoggable(Level.FINEST))
			{
				StringBuffer sb = new StringBuffer();
				sb.append("callId=").append(cid.getId())
					.append(" participantId=").append(participantId)
					.append(" propName=").append(propName)
					.append(" propValue=").append(propValue);
						LOGGER.logp(Level.FINEST, CNAME, "setParticipantProperty", sb.toString());			
			}
			Properties props = (Properties)cid.getProviderData();
			Properties participants = (Properties)props.get(PROPERTY_CALL_PARTICIPANTS);
			if (participants == null)
			{
				participants = new Properties();
				props.put(PROPERTY_CALL_PARTICIPANTS, participants);				
			}
			Properties participant = (Properties)participants.get(participantId);
			if (participant == null)
			{
				participant = new Properties();
				participants.put(participantId, participant);				
			}
			participant.setProperty(propName, propValue);
			if (PROPERTY_PARTICIPANT_AUDIO_SOURCE.equals(propName))
			{
				// Reverse index for handleVoiceActivity: setting audio source "7" for "p1" also
				// stores "participant.audio.source-7" = "p1" at call level.
				props.setProperty(PROPERTY_PARTICIPANT_AUDIO_SOURCE + "-" + propValue, participantId);
			}
		}
	}

	/**
	 * Get a property value for a particular participant.
	 *
	 * @param cid
	 *            the cid for the call to get the property value from
	 * @param participantId
	 *            the participant ID to get the property value from
	 * @param propName
	 *            the name of the property to get
	 
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 * @return a property value
	 */
	public Object getParticipantProperty(CallId cid, String participantId, String propName)
	throws TelephonyServiceException 
	{
		Object value = null;
		if (isValid(cid))
		{
			final Properties providerData = (Properties)cid.getProviderData();
			Properties participants = (Properties)providerData.get(PROPERTY_CALL_PARTICIPANTS);
			if (participants != null)
			{
				Properties participant = (Properties)participants.get(participantId);
				if (participant != null)
				{
					value = participant.get(propName);
				}
			}
		}
		if (LOGGER.isLoggable(Level.FINEST))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("callId=").append(cid.getId())
				.append(" participantId=").append(participantId)
				.append(" propName=").append(propName)
				.append(" value=").append(value);
					LOGGER.logp(Level.FINEST, CNAME, "getParticipantProperty", sb.toString());			
		}
		return value;
	}
	/**
	 * Set a property value for a list of participants.
	 *
	 * @param cid
	 *            the cid for the call to set the property value on
	 * @param participantIds
	 *            list of participant IDs to set the property value on
	 * @param propName
	 *            the name of the property to set
	 * @param propValue
	 *            the value of the property to set
	 
	 * @exception TelephonyServiceException
	 *                an exception in the telephony service
	 */
	public void setParticipantsProperty(CallId cid, List participantIds, String propName, String propValue)
	throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}
	
	/**
	 * Mutes the call.
	 * 
	 * @param cid
	 *            the callId of the call to mute
	 * @exception TelephonyServiceException
	 *            an exception in the telephony service
	 */
	public void muteCall(CallId cid) 
	throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}
	
	/**
	 * Unmutes the call.
	 * 
	 * @param cid
	 *            the callId of the call to unmute
	 * @exception TelephonyServiceException
	 *            an exception in the telephony service
	 */
	public void unmuteCall(CallId cid) 
	throws TelephonyServiceException 
	{
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * <code>getMaximumUsers</code> - Gets the maximum number of users for an audio or audio/video 
	 * conference.
	 * 
	 * @return the maximum number of conference users
	 * @exception TelephonyServiceException
	 *            an exception in the telephony service
	 */
	public int getMaximumUsers() 
	throws TelephonyServiceException 
	{
		return Preferences.getPreferences().getInt("maximum.users.audio"); 
	}

   	public String getServiceVersion() throws TelephonyServiceException
    {
    	return Activator.getDefault().getVersion();
    }

	/**
	 * <code>isServiceAvailable</code> - Returns a boolean indicating whether the service is 
	 * available for use and initialized properly.
	 * 
	 * @return A boolean indicating whether the service is available for use
	 */
	public boolean isServiceAvailable()
	{
		return serviceAdapter.isInitialized();
	}

	public CallId getCallId(String connectionHandle) 
	throws TelephonyServiceException 
	{
		// Needed because Hashtable.get throws NullPointerException on a null key.
		CallId cid = null;
		if (connectionHandle != null)
		{
	        cid = (CallId)callIds.get(connectionHandle);
		}
        return cid;
	}

	public int getIncomingCallTimeoutSeconds() throws TelephonyServiceException
    {
    	return Preferences.getPreferences().getInt(
        "incoming.call.timeout");    		    	    			
    }

	public void setIncomingCallTimeoutSeconds(int timeout) throws TelephonyServiceException
    {
		Preferences.getPreferences().setValue("incoming.call.timeout", timeout);
    }

	public void startRecording(CallId cid, CallRecordingOptions options) throws TelephonyServiceException 
	{
		// Needs a valid call and options naming an output stream or a file name. The recording
		// must also be audio only or not on the server. Anything else throws
		// InvalidParameterException.
		if (isValid(cid) &&
			options != null &&
			(options.getOutputStream() != null ||
			 options.getFileName() != null) && 
			 (options.isAudioOnly() || 
			  !options.isOnServer()))
		{
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CNAME, "startRecording", 
						new StringBuilder().append("callId=").append(cid.getId()).append(" options=").append(options).toString());
			}		
			try {
				OutputStream out = options.getOutputStream(); 
				String file = null;
				// An output stream wins; the file name is passed only when there is no stream.
				if (out == null)
				{
					file = options.getFileName();
				}
				serviceAdapter.startRecording(cid.getId(), file, out, options.isCompressed());
			}
			catch(MediaException e) {
				throw new TelephonyServiceException(e);
			}
		}
		else 
		{
			throw new InvalidParameterException(Errors.invalid_parameter);
		}	
	}

	public void stopRecording(CallId cid) throws TelephonyServiceException
	{
		if (isValid(cid))
		{
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CNAME, "stopRecording", 
						new StringBuilder().append("callId=").append(cid.getId()).toString());
			}		
			try {
				serviceAdapter.stopRecording(cid.getId());
			}
			catch(MediaException e) {
				throw new TelephonyServiceException(e);
			}
		}
	}

	public Object executeCommand(final String commandId, 
							   	 final Object options, 
							   	 final CallId cid, 
							   	 final String participantId) 
	throws TelephonyServiceException
	{
		if (LOGGER.isLoggable(Level.FINE))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("commandId=").append(commandId);
			sb.append(" options=");
			if (options != null &&
				options instanceof Object[])
			{
				final Object[] args = (Object[])options;
				sb.append(Arrays.toString(args));
			}
			else 
			{
				sb.append(options);					
			}
			sb.append(" callId=");
			if (cid != null)
			{
				sb.append(cid.getId());
			}
			sb.append(" participantId=").append(participantId);
			LOGGER.logp(Level.FINE, CNAME, "executeCommand", sb.toString());
		}
		Object res = null;
		// Only resolveEndpointAddress with array options is handled here. Any other command, and
		// that one with non-array options, goes to the superclass.
		if (commandId != null &&
		    commandId.equals("resolveEndpointAddress") &&
		    options != null && options.getClass().isArray())
		{
			EndpointDescriptor defaultEndpoint = null;
			Properties props = null;
			final Object[] args = (Object[])options;
			for (int i = 0; i < args.length; i ++)
			{
				Object o = args[i];
				if (o instanceof EndpointDescriptor)
				{
					defaultEndpoint = (EndpointDescriptor)o; 
				}
				else if (o instanceof Properties)
				{
					props = (Properties)o;
				}
			}
			if (defaultEndpoint != null && defaultEndpoint.isComputer() && props != null)
			{
				final String participantEndpoint = props != null ? 
						                           (String)props.getProperty("sip.user.name") : null;
				
				// resolve to participant endpoint address if defined and not the same as the default
				// softphone uri
				if (participantEndpoint != null && 
					!participantEndpoint.equals(defaultEndpoint.getAddressUri()))
				{
					res = participantEndpoint;
				}
			}
		}
		else 
		{
    		res = super.executeCommand(commandId, options, cid, participantId);
		}
		return res;
	}

    /**
     * Builds a SIP uri with to and from parameters
     * uri;to=to;from=from
     *
     * @param uri
     *            the base part of the URI
     * @param to
     *            the to uri
     * @param from
     *            the from uri
     *            
     * @return uri
     *            the sip uri
     */
	public static String buildSIPURI(String uri, String to, String from) 
    {
       // A null to or from becomes an empty value: buildSIPURI("sip:a", "b", null) gives
       // "sip:a;to=b;from=". uri must be non-null.
       StringBuffer sbufuri = new StringBuffer(uri);
       sbufuri.append(";to=").append(to != null ? to : "");
       sbufuri.append(";from=").append(from != null ? from : "");
       return sbufuri.toString();
	}  

    /**
     * Registers the softphone using the specified registration properties.
     *
     * @param props
     * 
     * @exception TelephonyRuntimeException
     *                a runtime exception in the telephony service
     */
	public synchronized void register(final Properties props) 
	throws TelephonyRuntimeException 
	{
		// Synchronized with unregister and updateRegistration so registration changes do not
		// interleave. Without an audio device it always throws TelephonyRuntimeException, whatever
		// the suppress preference says. A failed adapter registration is logged as a warning and
		// rethrown unless suppress.failed.sip.registration is set. A TelephonyRuntimeException is
		// rethrown as it is. Anything else is wrapped in a RuntimeException whose message falls
		// back to toString when empty.
		boolean audio = serviceAdapter.getDeviceController().hasAudio();
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "register", "props=" + LoggingUtil.getPropertiesAsString(props) +
					                                   " hasAudio=" + audio);
		}
		if (audio)
		{
			try {
				serviceAdapter.register(props);
			}
			catch(Throwable t) {
				String msg = NLS.bind(LogMessages.unable_initialize_softphone, t.toString(), LoggingUtil.getPropertiesAsString(props));
				LOGGER.logp(Level.WARNING, CNAME, "register", msg, t);
				if (!Preferences.getPreferences().getBoolean("suppress.failed.sip.registration"))
			    { 
					RuntimeException e = null;
					if (t instanceof TelephonyRuntimeException)
					{
						e = (TelephonyRuntimeException)t;
					}
					else 
					{
					    String m = t.getMessage();
					    if (m == null || m.equals(""))
					    {
						    m = t.toString();
					    }
						e = new RuntimeException(m, t);
					}
					throw e;
				}
			}
		}	
		else 
		{
			String noaudio = NLS.bind(LogMessages.warn_unable_find_required_audio_devices, "None", "None");
			throw new TelephonyRuntimeException(noaudio);
		}			
	}

    /**
     * Unregisters the softphone using the specified registration properties.
     * 
     * @param props
     */
	public synchronized void unregister(final Properties props) 
	{
		// Without an audio device nothing is unregistered; failures are only logged.
		boolean audio = serviceAdapter.getDeviceController().hasAudio();
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "unregister", "props=" + LoggingUtil.getPropertiesAsString(props) +
					                                     " hasAudio=" + audio);
		}
		if (audio)
		{
			try {
				serviceAdapter.unregister(props);
			}
			catch(Throwable t) {
				LOGGER.logp(Level.FINE, CNAME, "unregister", t.toString(), t);
			}
		}	
	}

    /**
     * Updates an existing registration with the specified login token.
     *
     * @param props
     * @param loginToken
     */
	public synchronized void updateRegistration(final Properties props, final String loginToken) 
	{
		// Unlike register, there is no audio-device check; the token never appears in the log.
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "updateRegistration", "props=" + LoggingUtil.getPropertiesAsString(props) +
					" loginToken=" + (loginToken != null ? "****" : null));
		}
		try {
			serviceAdapter.updateRegistration(props, loginToken);
		}
		catch(Throwable t) {
			LOGGER.logp(Level.FINE, CNAME, "updateRegistration", t.toString(), t);
		}
	}
    
    /**
	 * <code>subscribe</code> - Subscribe for the specific resource name and user
	 * @param fromUri The SIP Uri of from party which registers for the resource
	 * @param resourceUri The SIP resource Uri
	 * @param eventType The event type being subscribed
	 * @return Subscription status
	 */
    public boolean subscribe(final String fromUri, final String resourceUri,
    						 final String eventType)
    {
    	boolean rc = false;
       	if (LOGGER.isLoggable(Level.FINE))
    	{
    		StringBuilder sb = new StringBuilder();
    		sb.append("callId=").append(fromUri)
    		  .append(" eventType=").append(resourceUri)
   			      .append(" contentType=").append(eventType);
    		LOGGER.logp(Level.FINE, CNAME, "subscribe", sb.toString());
    	}
    	try {
    		// Only SoftphoneException maps to false; other exceptions reach the caller.
    		rc = serviceAdapter.subscribe(fromUri, resourceUri, eventType);
    	}
    	catch(SoftphoneException e)
    	{
    		LOGGER.logp(Level.FINE, CNAME, "subscribe", e.toString(), e);
    	}
    	return rc;    	
    }
    
    /**
	 * <code>message</code> - Sends a SIP message.
	 * @param sipUri The SIP uri
	 * @param uasAddr The UAS address
	 * @param uacAddr The UAC address
	 * @param message The SIP message
	 * @param contentType The message content type
	 * @return The response message
	 */
    public String message(final String sipUri, final String uasAddr, final String uacAddr,
    						  final String message, final String contentType)
    {
    	// Null on any failure.
    	String response = null;
      	if (LOGGER.isLoggable(Level.FINE))
    	{
    		LOGGER.logp(Level.FINE, CNAME, "message", "sipUri=" + sipUri + " uasAddr=" + uasAddr +
    				" uacAddr=" + uacAddr + " message=" + message + " contentType=" + contentType);
    	}
    	try {
    		response = serviceAdapter.message(sipUri, uasAddr, uacAddr, message, contentType);
    	}
    	catch(Throwable t) {
    		LOGGER.logp(Level.FINE, CNAME, "message", t.toString(), t);
    	}
    	return response;    	
    }
    
    
    /**
   	 * <code>message</code> - Sends a SIP message.
   	 * @param cid The call ID
   	 * @param msg The SIP message
   	 * @param contentType The message content type
   	 * @return The response message
   	 */
    public String message(final String cid, final String msg, 
    					  final String contentType)
    {
    	// Null on any failure.
    	String response = null;
      	if (LOGGER.isLoggable(Level.FINE))
    	{
    		LOGGER.logp(Level.FINE, CNAME, "message", "callId=" + cid + 
    				" message=" + msg + " contentType=" + contentType);
    	}
    	try {
    		response = serviceAdapter.message(cid, msg, contentType);
    	}
    	catch(Throwable t) {
    		LOGGER.logp(Level.FINE, CNAME, "message", t.toString(), t);
    	}
    	return response;    	
    }
    
    /**
     * <code>info</code> - Sends a SIP info message.
     * @param cid The call ID
     * @param msg The SIP message
     * @param contentType The message content type
     * @return The response message
     */
     public String info(final String cid, final String msg, 
      					final String contentType)
     {
      	String response = null;
         if (LOGGER.isLoggable(Level.FINE))
      	{
      		LOGGER.logp(Level.FINE, CNAME, "info", "callId=" + cid + 
      				" message=" + msg + " contentType=" + contentType);
      	}
      	try {
      		response = serviceAdapter.info(cid, msg, contentType);
      	}
      	catch(Throwable t) {
      		LOGGER.logp(Level.FINE, CNAME, "info", t.toString(), t);
      	}
      	return response;    	
     }

    /**
     * <code>getLocalParticipantId</code> - Returns the local participant ID for the specified call
     * identifier
     * @param cid The specified call ID
     * @return The local participant ID or <code>null</code> if it cannot be resolved
     * @throws TelephonyServiceException
     */
    String getLocalParticipantId(final String cid) 
    throws TelephonyServiceException 
    {
    	// First tries the local person of the call's community. When that gives nothing, it looks
    	// for a local id among the call's participants. Errors in either step are only logged, and
    	// null means unresolved.
    	String contactId = null;
		try {
			CallId callId = getCallId(cid);
			String communityId = callId != null ? getCommunityId(callId) : null;
	    	if (communityId != null)
	    	{
			    Person self = PeopleUtil.getLocalPerson(communityId);
			    contactId = self != null ? self.getContactId() : null;
	    	}
		}
		catch(Throwable t) {
			LOGGER.logp(Level.FINE, CNAME, "getLocalParticipantId", t.toString(), t);
		}
		if (contactId == null)
		{
			try {
		    	List participants = getParticipants(cid);
		    	if (participants != null)
		    	{
			    	for (int i = 0; i < participants.size(); i ++)
			    	{
				    	String tmp = (String)participants.get(i);
				    	if (isLocalParticipantId(tmp))
				    	{
				    		contactId = tmp;
				    		break;
				    	}
			    	}
		    	}
			}
			catch(Throwable t) {
				LOGGER.logp(Level.FINE, CNAME, "getLocalParticipantId", t.toString(), t);
			}
			if (LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.logp(Level.FINE, CNAME, "getLocalParticipantId", 
						    new StringBuffer().append("callId=")
						    				  .append(cid)
						    				  .append(" resolved participantId=")
						    				  .append(contactId)
						    				  .toString());
			}			
		}
    	return contactId;
    }
    
    /**
     * <code>handleAlerting</code> Handles an alerting call; it is delegated to the other
     * softphone service providers and, if not handled, dispatched as an incoming call or declined
     * @param cid The alerting call identifier
     * @param toUri The called party
     * @param fromUri The calling party
     * @param data The optional provider data
     */
	void handleAlerting(final String cid, 
					    final String toUri,
						final String fromUri, 
						final Object data)
	{
		// The id is put into callIds before anything else. dispatchIncomingCallEvent sets the
		// connection id on that registered CallId, and dispatchEvent only sends events for
		// registered ids. A HashMap data object gains the remote party, the local party and the
		// CallId itself for whichever provider handles it. If another provider handles the alert,
		// nothing more happens. If none does and require.3pcc is off, an incomingCall event is
		// sent. If none does and require.3pcc is on, the call is declined. The id stays registered
		// in every case.
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "handleAlerting", 
					new StringBuffer().append("callid=").append(cid)
					                  .append(" remoteParty=").append(fromUri)
					                  .append(" data=").append(data)
					                  .append(" callIds=").append(callIds)
					                  .toString());
		}
		try {
			CallId callId = new CallId(cid, new Properties());
	        callIds.put(cid, callId);
	        // support callee to add call state and other providerdata
	        if (data instanceof HashMap)
	        {
	        	((HashMap)data).put(PROPERTY_CALL_DATA_REMOTE_PARTY, fromUri);
	        	((HashMap)data).put(PROPERTY_CALL_DATA_LOCAL_PARTY, toUri);
	        	((HashMap)data).put(PROPERTY_CALL_ID, callId);
	        }
			boolean handled = handleAlerting(cid, data);
			boolean require3PCC = Preferences.getPreferences().getBoolean("require.3pcc");
			// dispatch incomingCall event if alerting has not been handled and 3pcc is not required
			if (!handled && !require3PCC)
			{
				dispatchIncomingCallEvent(cid, toUri, fromUri, data);
			}
			// reject call if alerting has not been handled
			else if (!handled)
			{
				if (LOGGER.isLoggable(Level.FINE))
				{
					LOGGER.logp(Level.FINE, CNAME, "handleAlerting", 
							new StringBuffer().append("callid=").append(cid)
					                          .append(" rejecting call due to alerting not handled")
					                          .toString());
				}
				serviceAdapter.decline(cid);
			}
		}
	    catch (Throwable t)
        {
	        LOGGER.logp(Level.WARNING, CNAME, "handleAlerting", NLS.bind(LogMessages.unable_dispatch_event, t));
	        LOGGER.logp(Level.SEVERE, CNAME, "handleAlerting", t.getMessage(), t);    	
        }
	}
	
	/**
	 * <code>handleEvent</code> Delegates the SOFTPHONE event to call service 
	 * providers for handling
	 * @param cid The call identifier
	 * @param calledParty The called party
	 * @param callingParty The calling party
	 * @param data The event notification data
	 */
	void handleEvent(final String cid, 
					 final String calledParty,
					 final String callingParty, 
					 final Object data)
	{
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "handleEvent", 
					new StringBuffer().append("callid=").append(cid)
					                  .append(" callIds=").append(callIds)
					                  .toString());
		}
		handleEvent(cid, data);
	}
	
	/**
	 * <code>handleMessage</code> Delegates the SOFTPHONE message to call service 
	 * providers for handling
	 * @param cid The call identifier
	 * @param calledParty The called party
	 * @param callingParty The calling party
	 * @param data The event notification data
	 */
	void handleMessage(final String cid, 
					   final String calledParty,
					   final String callingParty, 
					   final Object data)
	{
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "handleMessage", 
					new StringBuffer().append("callid=").append(cid)
					        .append(" callIds=").append(callIds).toString());
		}
		handleMessage(cid, data);
	}
	
	/**
	 * <code>handleDisconnected</code> Fires a CALL terminating event indicating that a call has ended 
	 * This method is also responsible for notifying registered CallListener implementations 
	 * @param cid The terminating call ID
	 * @param data The optional provider data
	 */
	void handleDisconnected(final String cid, final Object data)
	{
		// Fires participantDisconnected for each participant, then callEnding, then
		// callTerminated, once per call. The callTerminated marker in provider data turns repeated
		// notifications into no-ops. The finally block runs on every path, including that early
		// return and unknown ids, so endCall always runs; for a null callId it only logs.
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "handleDisconnected", 
					new StringBuffer().append("callid=").append(cid)
					                  .append(" callIds=").append(callIds)
					                  .toString());
		}
		CallId callId = null;
		try {
			callId = getCallId(cid);
			Properties providerData = callId != null ? (Properties)callId.getProviderData() : null;
			if (providerData != null)
			{
				// Cleared on every disconnect notification, repeats included, so state left from
				// the ended session suppresses no later video event.
				providerData.remove(PROPERTY_CALL_VIDEO_STATE);
				if (providerData.containsKey("callTerminated"))
				{
					return;
				}
				providerData.setProperty("callTerminated", Boolean.TRUE.toString());
				List participants = getParticipants(cid);
				if (participants != null)
				{
					for (int i = 0; i < participants.size(); i ++)
					{
						String participantId = (String)participants.get(i);
						// generate participant disconnected event
						CallEvent e = CallEventFactory.getInstance().createCallEvent();
						e.setEventType("participantDisconnected");
						e.setParticipantId(participantId);
						e.setCallId(cid);
						e.setProviderData(data);
				        dispatchEvent(e);
					}
				}
				
				// generate call ending event
				CallEvent e = CallEventFactory.getInstance().createCallEvent();
				e.setEventType("callEnding");
				e.setCallId(cid);
				e.setProviderData(data);
		        dispatchEvent(e);

				// generate call terminated event
				e = CallEventFactory.getInstance().createCallEvent();
				e.setEventType("callTerminated");
				e.setCallId(cid);
				e.setProviderData(data);
				dispatchEvent(e);
			}
		}
	    catch (TelephonyServiceException e)
        {
	        LOGGER.logp(Level.WARNING, CNAME, "handleDisconnected", NLS.bind(LogMessages.unable_dispatch_event, e));
	        LOGGER.logp(Level.FINE, CNAME, "handleDisconnected", e.getMessage(), e);    	
        }
	    catch (Throwable t) {
	        LOGGER.logp(Level.FINE, CNAME, "handleDisconnected", t.getMessage(), t);    	
	    }
	    finally {
	        try {
	        	LOGGER.logp(Level.FINE, CNAME, "handleDisconnected", "Ending the call.");
				endCall(callId);
			} catch (TelephonyServiceException e) {
	        LOGGER.logp(Level.FINE, CNAME, "handleDisconnected", e.getMessage(), e);    	
			}
	    }
	}
	
	/**
	 * <code>handleConnected</code> Fires a CALL connect event indicating that a call has been connected
	 * May also be invoked when call is alerted causing the call to be ready
	 * This method is also responsible for notifying registered CallListener implementations
	 * @param cid The connected call ID
	 * @param data The optional provider data
	 */
	void handleConnected(final String cid, final Object data)
	{
		// The call.ready marker makes the participantConnected events and callReady fire only on
		// the first connect notification for a call. Later notifications run only the video-state
		// and first-party steps below.
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "handleConnected", 
					new StringBuffer().append("callid=").append(cid)
					                  .append(" callIds=").append(callIds)
					                  .toString());
		}
		try {
			CallId callId = getCallId(cid);
			Properties providerData = callId != null ? (Properties)callId.getProviderData() : null;
			if (providerData != null && !providerData.containsKey(PROPERTY_CALL_READY))
			{
				providerData.setProperty(PROPERTY_CALL_READY, Boolean.TRUE.toString());
				List participants = getParticipants(cid);
				if (participants != null)
				{
					for (int i = 0; i < participants.size(); i ++)
					{
						String participantId = (String)participants.get(i);
						// generate call/participant connected event
						CallEvent e = CallEventFactory.getInstance().createCallEvent();
						e.setEventType("participantConnected");
						e.setParticipantId(participantId);
						e.setCallId(cid);
						e.setProviderData(data);
				        dispatchEvent(e);
					}
				}
				// generate call ready event
				CallEvent e = CallEventFactory.getInstance().createCallEvent();
				e.setEventType("callReady");
				e.setCallId(cid);
				e.setProviderData(data);
		        dispatchEvent(e);				
			}
			// "callStarted" matches no video event type, so the first video event after connect is
			// never suppressed; an existing state is kept as it is.
			if( providerData != null && !providerData.containsKey(PROPERTY_CALL_VIDEO_STATE))
			{
					providerData.setProperty(PROPERTY_CALL_VIDEO_STATE, "callStarted");
			}
		/*
		 * If the connect event is received for a sipphone first party call,
		 * fire a "remote party answered" event to the FPCC handler to enable 
		 * terminating the call.
		 */
			if (providerData.getProperty("ServiceProviderId")
			 		.equals("com.ibm.collaboration.realtime.telephony.sipphone"))
	 		{
	            // data must be a HashMap here; the first-party provider receives the same map with
	            // EventType set to RemotePartyAnswered.
	            SoftphoneServiceProvider softPhoneSP = getFPCCServiceProvider();
	            if(softPhoneSP != null)
	            {
	            	HashMap map = (HashMap)data;
	            	map.put("EventType","RemotePartyAnswered");
	            	softPhoneSP.handleEvent(cid,map);          	            
	            }
	 		}		
		}
	    catch (TelephonyServiceException e)
        {
	        LOGGER.logp(Level.WARNING, CNAME, "handleConnected", NLS.bind(LogMessages.unable_dispatch_event, e));
	        LOGGER.logp(Level.FINE, CNAME, "handleConnected", e.getMessage(), e);    	
        }
	    catch (Throwable t) {
	        LOGGER.logp(Level.FINE, CNAME, "handleConnected", t.getMessage(), t);    	
	    }
	}
	
	/**
	 * <code>handleRegister</code> Fires a SOFTPHONE registration event indicating that the 
	 * client has been registered
	 * @param communityId The community which is being registered
	 * @param props The registration properties
	 */
	void handleRegister(final String communityId, final Properties props)
	{
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "handleRegister", 
					new StringBuffer().append("communityId=").append(communityId)
					                  .append(" props=").append(LoggingUtil.getPropertiesAsString(props))
					                  .toString());
		}
		handleRegistered(communityId, props);
	}
	
	/**
	 * <code>handleUnregister</code> Fires a SOFTPHONE registration event indicating that the 
	 * client has been unregistered
	 * @param communityId The community which is being unregistered
	 * @param props The unregistration properties
	 */
	void handleUnregister(final String communityId, final Properties props)
	{
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "handleUnregister", 
					new StringBuffer().append("communityId=").append(communityId)
					                  .append(" props=").append(LoggingUtil.getPropertiesAsString(props))
					                  .toString());
		}
		handleUnregistered(communityId, props);
	}
	
	/**
	 * <code>handleVoiceActivity</code> Fires a CALL voice activity event indicating that a participant
	 * has stopped/started speaking
	 * This method is also responsible for notifying registered CallListener implementations
	 * @param cid The call identifier
	 * @param beginTalking A boolean indicating whether a participant has begun talking
	 * @param ssrc The SSRC source identifier of the participant as mapped to stream
	 */
	void handleVoiceActivity(final String cid, 
			                 final boolean beginTalking,
			                 final String ssrc)
	{
		// Looks the speaker up through the reverse index first, then falls back to scanning every
		// participant's audio source. An ssrc that matches no participant produces no event, and
		// unknown call ids are ignored.
		if (LOGGER.isLoggable(Level.FINEST))
		{
			LOGGER.logp(Level.FINEST, CNAME, "handleVoiceActivity", 
					new StringBuffer().append("callid=").append(cid)
					                  .append(" callIds=").append(callIds)
					                  .append(" speaking=").append(beginTalking)
					                  .append(" ssrc=").append(ssrc)
					                  .toString());
		}
		try {
			CallId callId = getCallId(cid);
			String participantId = null;
			if (callId != null)
			{
				participantId = getCallProperty(callId, PROPERTY_PARTICIPANT_AUDIO_SOURCE + "-" + ssrc);
				if (participantId == null)
				{
					// find participant based on source identifier in participant properties
					List participants = getParticipants(cid);
					if (LOGGER.isLoggable(Level.FINEST))
					{
						LOGGER.logp(Level.FINEST, CNAME, "handleVoiceActivity", 
								new StringBuffer().append("participants=").append(participants == null ? 0 : participants.size())
								                  .toString());
					}
					for (int i = 0; i < participants.size(); i ++)
					{
						String pid = (String)participants.get(i);
						Object audioSource = getParticipantProperty(callId, pid, PROPERTY_PARTICIPANT_AUDIO_SOURCE);
						if (audioSource != null &&
							audioSource.toString().equals(ssrc))
						{
							participantId = pid;
							break;
						}
					}
				}
				if (participantId != null)
				{
					CallEvent e = CallEventFactory.getInstance().createCallEvent();
					e.setParticipantId(participantId);
					e.setCallId(cid);
					e.setEventType(beginTalking ? 
							       "participantBeginTalking" : 
				                   "participantEndTalking");
			        dispatchEvent(e);
				}
			}
		}
	    catch (TelephonyServiceException e)
        {
	        LOGGER.logp(Level.WARNING, CNAME, "handleVoiceActivity", NLS.bind(LogMessages.unable_dispatch_event, e));
	        LOGGER.logp(Level.FINE, CNAME, "handleVoiceActivity", e.getMessage(), e);    	
        }
	    catch (Throwable t) {
	        LOGGER.logp(Level.FINE, CNAME, "handleVoiceActivity", t.getMessage(), t);    	
	    }
	}

    /**
     * <code>sendServiceErrorEvent</code> - Issues a service error 
     * @param cid the call identifier to include in the generated event
     * @param errorCode the error code for the generated event
     * @param details the details of the error for the generated event
     * @param reason the reason for the generated event
     */
	void sendServiceErrorEvent(final String cid, final String errorCode, 
						       final String details, final String reason)
	{
		// Uses the severity "severe".
		sendServiceErrorEvent(cid, errorCode, details, reason, "severe");
	}

    /**
     * <code>sendServiceErrorEvent</code> - Issues a service error 
     * @param cid the call identifier to include in the generated event
     * @param errorCode the error code for the generated event
     * @param details the details of the error for the generated event
     * @param reason the reason for the generated event
     * @param severity the severity for the generated event
     */
	void sendServiceErrorEvent(final String cid, final String errorCode, 
						       final String details, final String reason, final String severity)
	{
		ServiceErrorEvent e = CallEventFactory.getInstance().createServiceErrorEvent();
		e.setEventType("callServiceError");
		e.setErrorCode(errorCode);
		e.setDetails(details);
		e.setReason(reason);
		e.setSeverity(severity);
		// Only a registered call id is attached; otherwise the event has no call id, and
		// dispatchEvent always sends it.
		if (isValid(cid))
		{
			e.setCallId(cid);
		}
		try {
	       dispatchEvent(e);				
		}
	    catch (TelephonyServiceException ex)
        {
	        LOGGER.logp(Level.WARNING, CNAME, "sendServiceErrorEvent", NLS.bind(LogMessages.unable_dispatch_event, ex));
	        LOGGER.logp(Level.FINE, CNAME, "sendServiceErrorEvent", ex.getMessage(), ex);    	
        }
	}

	/**
   	 * <code>parseSIPParams</code> - Resolves the SIP parameters for a call between the local
   	 * and a remote address
   	 * @param addresses Addresses to parse; must contain the local and the remote address
   	 * @return The SIP parameters or null if they could not be determined 
   	 */
    String[] parseSIPParams(final List addresses)
    {
    	// Needs exactly two addresses: the one with a local participant id is the caller and the
    	// other the callee. Any other count gives null. Two local or two remote addresses leave
    	// one side null, and the resulting exception also yields null. The community comes from
    	// the local address, or else from the community whose local person has that participant
    	// id.
    	String[] sipParams = null;
    	try {
		   	if (addresses.size() == 2)
        	{
        		Address local = null;
        		Address remote = null;
        		// find the local and the remote address
        		for (int i = 0; i < addresses.size(); i++)
        		{
        			Address curr = (Address)addresses.get(i);
        			if (isLocalParticipantId(curr.getParticipantId()))
        			{
        				local = curr;
        			}
        			else 
        			{
        				remote = curr;
        			}
        		}
    			String communityId = local.getCommunityId();
    			String fromUri = local.getAddressUri();
    			String toUri = remote.getAddressUri();
    			if (communityId == null)
    			{
    				communityId = getCommunityId(local.getParticipantId());
    			}
    			// strip the phone number prefix
    			if (fromUri.startsWith("tel:+"))
    			{
    				// Example: "tel:+123" becomes "123"; other URIs pass unchanged.
    				fromUri = fromUri.substring("tel:+".length());
    			}
    			if (toUri.startsWith("tel:+"))
    			{
    				toUri = toUri.substring("tel:+".length());
    			}
                // The community id is what the adapter receives as the called SIP URI.
                String calledSipUri = communityId;

                return serviceAdapter.getSIPParams(calledSipUri,fromUri,toUri);
        	}
    	}
    	catch(Throwable t) {
		    LOGGER.logp(Level.FINEST, CNAME, "parseSIPParams", t.getMessage(), t);
    	}
		return sipParams;
    }

    /**
  	 * <code>getParticipants</code> - Returns the full list of participants
  	 * @param cid The call identifier
  	 * @return The list of participants
  	 * @exception TelephonyServiceException error occurred getting participants
  	 */
	List getParticipants(final String cid)
	throws TelephonyServiceException
    {
    	// Participant ids are the keys of the call's nested participants Properties, so their
    	// order follows hashing, not insertion. Unknown calls and calls without participants get
    	// an empty immutable list; otherwise the result is a fixed-size snapshot.
    	List participantIds = Collections.emptyList();
    	if (isValid(cid))
    	{
        	CallId callId = getCallId(cid);    	
        	Properties props = (Properties)callId.getProviderData();
        	Properties participants = (Properties)props.get(PROPERTY_CALL_PARTICIPANTS);
        	if (participants != null)
        	{
        		participantIds = Arrays.asList(participants.keySet().toArray());
        	}
    	}
       	if (LOGGER.isLoggable(Level.FINEST))
    	{
    		LOGGER.logp(Level.FINEST, CNAME, "getParticipants", 
    				          new StringBuffer().append("callId=").append(cid)
    				                            .append(" participants=").append(participantIds)
    				                            .toString());
    	}
    	return participantIds;
    }

    /**
  	 * <code>checkParticipant</code> - Verifies the specified participantId is synchronized
  	 * @param cid The call identifier
  	 * @param participantId The participant ID
  	 * @exception TelephonyServiceException error occurred mapping participant
  	 */
	void checkParticipant(final CallId cid, final String participantId)
	throws TelephonyServiceException
    {
		// Makes sure the participant is listed by getParticipants by recording call.id on it when
		// missing. The operations that name a participant call this first.
		if(getParticipantProperty(cid, participantId, PROPERTY_CALL_ID) == null)
		{
			setParticipantProperty(cid, participantId, PROPERTY_CALL_ID, cid.getId());
		}
    }

	public CallOptions createCallOptions(final Properties props, final CallListener listener)
	{
		// Stores the listener under call.listener.proxy in the given Properties, changing the
		// caller's object when one is passed. listener must be non-null because Properties rejects
		// null values. Once these properties become a call's provider data, as startCall does with
		// its options, dispatchEvent diverts that call's events to the listener.
		CallOptions options = CallFactory.getInstance().createCallOptions();
		Properties newProps = props;
		if (newProps == null)
		{
			newProps = new Properties();
		}
		newProps.put(PROPERTY_CALL_LISTENER_PROXY, listener);
		options.setProperties(newProps);
		return options;		
	}

	/**
	 * The data text is searched as SDP. Both "m=audio" and "m=video" give MEDIA_AUDIO_VIDEO (3),
	 * only "m=video" gives MEDIA_VIDEO (2), and anything else, null data included, gives
	 * MEDIA_AUDIO (1). A from URI containing "moderator" marks a conference call.
	 */
	private void dispatchIncomingCallEvent(final String cid, 
								   		   final String toUri,
								   		   final String fromUri, 
								   		   final Object data)
	{
		int media = MEDIA_AUDIO;
		if (data != null)
		{
			String sdp = data.toString();
			if (sdp.contains("m=audio") && 
				sdp.contains("m=video"))		
			{
				media = MEDIA_AUDIO_VIDEO;
			}
			else if (!sdp.contains("m=audio") && 
					 sdp.contains("m=video"))
			{
				media = MEDIA_VIDEO;
			}
		}
		boolean isMultiPartyCall = fromUri.contains("moderator");
		IncomingCallEvent e = CallEventFactory.getInstance().createIncomingCallEvent();
        e.setEventType("incomingCall");
        e.setCallId(cid);
        e.setPlaceId(cid);
        e.setIsConferenceCall(isMultiPartyCall);
		// A called URI in angle brackets is reduced to the bracketed part without the brackets:
		// "Name <sip:u@h>" gives "sip:u@h". Without "<sip" the whole string is used.
		int start = toUri.indexOf("<sip");
		if (start != -1)
		{
			int end = toUri.indexOf('>', start);
			e.setCalledAddressUri(toUri.substring(start + 1, end));
		}
		else 
		{
			e.setCalledAddressUri(toUri);
		}
		try {
			// resolve calling information 
			Person person = TelephonyCoreUtil.createPerson(fromUri);
			Address addr = TelephonyCoreUtil.createAddress(person, true);
			e.setParticipantId(addr.getParticipantId());
			e.setCommunityId(addr.getCommunityId());
			// resolve from uri in order to allow customization from telephony applications
			e.setCallerName(addr.getParticipantName());
			// For "Caller <sip:u@h>" the caller name becomes "Caller " with its trailing space,
			// and the address becomes "sip:u@h". An empty display part falls back to the SIP URI.
			// This replaces the name resolved from the address just above. A failure in this block
			// leaves the fields set so far, and the event is still sent.
			start = fromUri.indexOf("<sip");
			if (start != -1)
			{
				int end = fromUri.indexOf('>', start);
				String sipUri = fromUri.substring(start + 1, end);
				String callername = fromUri.substring(0, start);
				if (callername == null || callername.equals(""))
				{
					callername = sipUri;
				}
				e.setCallerName(callername);
				e.setAddressUri(sipUri);
			}
			else 
			{
				e.setAddressUri(fromUri);
			}
		}
		catch (Throwable t) {
			LOGGER.logp(Level.FINE, CNAME, "dispatchIncomingCallEvent", t.getMessage(), t);
		}
		switch (media)
		{
		case MEDIA_VIDEO:
			e.setIsVideoCall(true);
			break;
		case MEDIA_AUDIO_VIDEO:
			e.setIsAudioCall(true);
			e.setIsVideoCall(true);
			break;
		case MEDIA_AUDIO:
		default:
			e.setIsAudioCall(true);
			break;
		}
		CallOptions options = CallFactory.getInstance().createCallOptions();
		Properties props = new Properties();
		// The event travels inside its own options so connectIncomingCall can later find it and
		// add the caller as a participant.
		props.put("incomingCallEvent", e);
		if (e.getCommunityId() != null)
		{
		    props.put("communityId", e.getCommunityId());
		}
		options.setProperties(props);
		// set video data for conversation window management
		options.setVideoCall(e.isVideoCall());
		e.setProviderData(options);
		try {
		    CallId callId = getCallId(cid);
		    if (cid != null)
		    {
			    callId.setConnectionId(cid);
		    }
		    dispatchEvent(e);
		}
        catch (TelephonyServiceException ex)
        {
	        LOGGER.logp(Level.WARNING, CNAME, "dispatchIncomingCallEvent", NLS.bind(LogMessages.unable_dispatch_event, ex));
	        LOGGER.logp(Level.FINE, CNAME, "dispatchIncomingCallEvent", ex.getMessage(), ex);    	
        }
	}

	protected CallListener getCallListenerProxy(String cid) 
	throws TelephonyServiceException
	{
		CallListener l = null;
		CallId callId = getCallId(cid);
		if (callId != null)
		{
			l = (CallListener)((Properties)callId.getProviderData()).get(
				PROPERTY_CALL_LISTENER_PROXY);
		}
		return l;
	}
	
	protected String getCommunityId(CallId callId)
	{
		// A registered call reads communityId from its provider data; an unregistered one falls
		// back to the community id stored on the CallId.
		String communityId = null;
		if (isValid(callId))
		{
			Properties providerData = (Properties)callId.getProviderData();
			if (providerData != null)
			{
				communityId = providerData.getProperty("communityId");
			}
		}
		else if (callId != null)
		{
			communityId = callId.getCommunityId();
		}
		return communityId;
	}
	
	/**
	 * Routes one event. With no listener proxy on the call, an event that carries a call id goes
	 * out only while that id is still in callIds, and an event without a call id always goes out.
	 * A listener proxy overrides that check. Only the event types listed below reach the proxy,
	 * synchronously on the calling thread and never through _listenerManager. Every other type is
	 * dropped for a proxied call.
	 */
	protected void dispatchEvent(final CallEvent evt)
	throws TelephonyServiceException 
	{
		final String cid = evt.getCallId();
		final String eventType = evt.getEventType();
		// A null call id counts as dispatchable, which is how providerEndpointChange and service
		// errors for unknown calls reach listeners.
		boolean dispatch = cid != null ? isValid(cid) : true;
		final CallListener listener = getCallListenerProxy(cid);
		// The callTerminated, participantConnected and participantAdded group passes only while
		// first-party call control is enabled. With it disabled, a proxied call never hears those
		// three types from here.
		if (listener != null)
		{
		    // only events associated with call and participant state, audio and video
		    // are passed to the call listener proxy
		    if ("callReady".equals(eventType) ||
	    	    (TelephonyCoreUtil.isFPCCEnabled() &&
			   		("callTerminated".equals(eventType) ||
			   		 "participantConnected".equals(eventType) ||
			   		 "participantAdded".equals(eventType))) ||
			    "callBeginVideo".equals(eventType) ||
			    "callEndVideo".equals(eventType) ||
			    "callRequestVideo".equals(eventType) ||
			    "participantVideoMuted".equals(eventType) ||
			    "participantVideoMutedByModerator".equals(eventType) ||
			    "participantVideoUnmuted".equals(eventType) ||
			    "participantVideoUnmutedByModerator".equals(eventType) ||
		    	"participantBeginTalking".equals(eventType) ||
			    "participantEndTalking".equals(eventType) ||
			    "participantMuted".equals(eventType) ||
			    "participantUnmuted".equals(eventType) ||
			    "participantMutedByModerator".equals(eventType) ||
			    "participantUnmutedByModerator".equals(eventType) ||
			    "participantPaused".equals(eventType) ||
			    "participantResumed".equals(eventType) ||
			    "callPaused".equals(eventType) ||
			    "callResumed".equals(eventType) ||
			    "callProperties".equals(eventType) ||
			    "callServiceError".equals(eventType))
		    {
		    	dispatch = true;
		    }
		    else 
		    {
		    	dispatch = false;
		    }
		}
    	if (LOGGER.isLoggable(Level.FINE))
    	{
    		boolean log = true;
    		if ("participantBeginTalking".equals(eventType) ||
    			"participantEndTalking".equals(eventType))
    		{
    			// Talking events arrive continuously during a call, so they are logged only at
    			// FINEST even when FINE is on.
    			log = LOGGER.isLoggable(Level.FINEST);
    		}
    		if (log)
    		{
	    		StringBuffer sb = new StringBuffer();
	    		sb.append("callId=").append(cid)
	    		  .append(" callListenerProxy=").append(listener)
	    		  .append(" eventType=").append(eventType)
	    		  .append(" participantId=").append(evt.getParticipantId())
	    		  .append(" reason=").append(evt.getReason())
	    		  .append(" details=").append(evt.getDetails())
 		              .append(" providerData=").append((Object)evt.getProviderData())
	    		  .append(" dispatch=").append(dispatch);
	    		LOGGER.logp(Level.FINE, CNAME, "dispatchEvent", sb.toString());
    		}
    	}
    	if (dispatch)
    	{
    		if (listener != null)
    		{
    			listener.processCallEvent(evt);
    		}
    		else 
    		{
        		// Listener-manager delivery is handed to dispatch. A listener failure is logged
        		// there and never thrown back to the caller of dispatchEvent.
        		dispatch(new Runnable() {
        			public void run()
					{
			        	try {
				        	_listenerManager.dispatchEvent(evt);
			        	}
			        	catch(Throwable t) {
			        	    LOGGER.logp(Level.WARNING, CNAME, "dispatchEvent", t.getMessage(), t);		        		
			        	}
					}
        		});
    		}
    	}
	}
	
	protected String getServiceProviderId()
	{
		return CNAME;
	}

	protected String getCommunityId(final String participantId)
	{
		// The first community whose local person has this contact id; null when there is none or
		// the id is null.
		String communityId = null;
		if (participantId != null)
		{
			List allCommunities = CommunityUtil.getAllCommunities();
			for (int i = 0; i < allCommunities.size(); i ++)
			{
				Community community = (Community)allCommunities.get(i);
				Person person = PeopleUtil.getLocalPerson(community.getId());
				if (person != null && 
					person.getContactId().equals(participantId))
				{
					communityId = community.getId();
					break;
				}
			}
		}		
		return communityId;
	}

	protected String getCallProperty(CallId cid, String propertyName)
	{
		// Properties.getProperty returns null for non-string values, so nested entries such as
		// call.participants or the device controller never come back from here. Null for unknown
		// calls.
		String propertyValue = null;
		if (isValid(cid) && 
			propertyName != null)
		{
			Properties providerData = (Properties)cid.getProviderData();
			propertyValue = providerData.getProperty(propertyName);
		}
		return propertyValue;
	}

	protected boolean isLocalParticipantId(final String participantId)
	{
		// True when the id equals the local person's contact id in any community. Any exception is
		// logged and counts as not local.
		boolean valid = false;
		try {
			if (participantId != null)
			{
				List allCommunities = CommunityUtil.getAllCommunities();
				for (int i = 0; i < allCommunities.size(); i ++)
				{
					Community community = (Community)allCommunities.get(i);
					Person person = PeopleUtil.getLocalPerson(community.getId());
					final String localParticipantId = person != null ? person.getContactId() : null;
					if (participantId.equals(localParticipantId))
					{
						valid = true;
						break;
					}
				}
			}
		}
		catch(Throwable t)
		{
			LOGGER.logp(Level.SEVERE, CNAME, "isLocalParticipantId", t.toString(), t);
		}
		return valid;
	}

    /**
     * <code>addEndpoint</code> - Adds an endpoint for the specified endpoint address
     * @param endpointUri The endpoint address to add
     * @param props The endpoint properties
     */
    public EndpointDescriptor addEndpoint(String endpointUri, 
    										      final Properties props)
    {
		// endpointUri only chooses the factory method. The descriptor's address and its key in
		// endpoints both come from sip.user.name, so props must be non-null. A second endpoint
		// with the same sip.user.name replaces the first. providerEndpointChange carries no call
		// id, so dispatchEvent always sends it.
		EndpointDescriptor endpoint = null; 
		try {
			// create endpoint descriptor using the specified endpoint or uuid
			if (endpointUri == null)
			{
				endpoint = CallFactory.getInstance().createEndpointDescriptor();
			}
			else 
			{
				endpoint = CallFactory.getInstance().createEndpointDescriptor(endpointUri);
			}
			endpoint.setLabel(Messages.computer);
			endpoint.setIsVideoDevice(true);
			endpoint.setIsComputer(true);
			endpoint.setIsUserDefined(false);
			// parseBoolean ignores case, and a missing value reads as false and selects the
			// computer audio/video description.
			boolean isTelephoneConference =
						Boolean.parseBoolean(props.getProperty(
						"TelephoneConferenceEnabled", Boolean.FALSE.toString()));
			endpoint.setIsTelephone(isTelephoneConference);
			String desc = isTelephoneConference ? Messages.computer_as_phone : Messages.computer_audio_video;
			endpoint.setDescription(desc );
			endpoint.setDisplayValue(desc);
			String endptUri = props.getProperty("sip.user.name");
			endpoint.setAddressUri(endptUri);
			endpoints.put(endptUri, endpoint);
			// fire provider endpoint change event to notify listeners
			CallEvent e = CallEventFactory.getInstance().createCallEvent();
			e.setEventType("providerEndpointChange");
			dispatchEvent(e);									
		}
	    catch (TelephonyServiceException e)
        {
	        LOGGER.logp(Level.WARNING, CNAME, "addEndpoint", NLS.bind(LogMessages.unable_dispatch_event, e));
	        LOGGER.logp(Level.FINE, CNAME, "addEndpoint", e.getMessage(), e);    	
        }
	    catch (Throwable t) {
	        LOGGER.logp(Level.FINE, CNAME, "addEndpoint", t.getMessage(), t);    	
	    }
    	return endpoint;
    }

    /**
     * <code>removeEndpoint</code> - Removes the endpoint specified endpoint address
     * @param props The endpoint properties
     */
    public void removeEndpoint(final Properties props) 
    {
		// props must be non-null; providerEndpointChange fires only when an endpoint was actually
		// removed.
		try {
			String endptUri = props.getProperty("sip.user.name");
			EndpointDescriptor endpoint = endpoints.remove(endptUri);
			if (endpoint != null)
			{
				// fire provider endpoint change event to notify listeners
				CallEvent e = CallEventFactory.getInstance().createCallEvent();
				e.setEventType("providerEndpointChange");
				dispatchEvent(e);									
			}
		}
	    catch (TelephonyServiceException e)
        {
	        LOGGER.logp(Level.WARNING, CNAME, "removeEndpoint", NLS.bind(LogMessages.unable_dispatch_event, e));
	        LOGGER.logp(Level.FINE, CNAME, "removeEndpoint", e.getMessage(), e);    	
        }
	    catch (Throwable t) {
	        LOGGER.logp(Level.FINE, CNAME, "removeEndpoint", t.getMessage(), t);    	
	    }
    }

    /**
     * <code>handleVideoEnabled</code> Handle on current call, video enabled.
     * Fires CALL request video event to reflect the video feature on call 
     * conversation window.
     *
     * @param cid The call ID
     */

	void handleVideoEnabled(final String cid)
	{
		// callRequestVideo is exempt from duplicate suppression in dispatchVideoEvent, so every
		// request reaches listeners even when the recorded state is already callRequestVideo.
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "handleVideoEnabled", 
					new StringBuffer().append("callid=").append(cid)
					                  .toString());
		}
		// fire CALL request video event to reflect it on Conversation Window
		try {
			dispatchVideoEvent("callRequestVideo", 
						      cid, null);
		}
		catch (Throwable t) {
			LOGGER.logp(Level.FINE, CNAME, "handleVideoEnabled", t.getMessage(), t);
		}
	}
	
	void handleVideoDisabled(final String cid)
	{
		// Suppressed when the call has already recorded callEndVideo.
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.logp(Level.FINE, CNAME, "handleVideoDisabled", 
					new StringBuffer().append("callid=").append(cid).toString());
		}
		
		// fire ending video event to the conversation window
		try
		{
			dispatchVideoEvent("callEndVideo", 
					      		cid, null);
		}
		catch (Throwable t)
		{
			LOGGER.logp(Level.FINE, CNAME, "handleVideoDisabled", t.getMessage(), t);
		}
		
	}

	/** 
	 * @param cid call id to change layout
	 * @param layouts the list of layouts
	 * */
    @Override
    public void setVideoLayout(final CallId cid, Object[] layouts)
    {
   	if (isValid(cid))
    	{
    		try
    		{
    			serviceAdapter.setVideoLayout(cid.getId(), layouts);
		        	}
    		catch (Throwable t)
    		{
			    	LOGGER.logp(Level.FINE, CNAME, "setVideoLayout", t.getMessage(), t); 
    		}
    	}
   }
    
    /** Dispatches a video event unless the call is already in the requested video state */
    private synchronized void dispatchVideoEvent(final String eventType, 
    									final String cid, 
    									String participantId)
    									throws TelephonyServiceException
    {
        	// Sends a video event unless the call's recorded video state already equals this event
        	// type. The new type is recorded in provider data before dispatch, so a failed
        	// dispatch still leaves the state changed. Example: after stopVideo has sent
        	// callEndVideo, a second stopVideo is suppressed, while a following callBeginVideo
        	// goes through and replaces the state. Mute and unmute events use the same state key,
        	// so a recorded participantVideoMuted never blocks a later callEndVideo. Synchronized
        	// so two threads cannot both pass the state comparison.
        	CallEvent e = CallEventFactory.getInstance().createCallEvent();
        	e.setEventType(eventType);
        	final CallId callId = getCallId(cid);
        	// track the current video state of the call to avoid
        	// dispatching duplicate notifications
        	final Properties providerData = callId != null ? (Properties)callId.getProviderData() : null;
        	// An unregistered call id has no state and is compared against the empty string, so
        	// nothing is suppressed here; dispatchEvent then drops the event because the id is not
        	// registered.
        	final String videoState = providerData != null ? 
        							  providerData.getProperty(PROPERTY_CALL_VIDEO_STATE, "") : "";
        	// we need to prohibit dispatching the same event except for the video
        	// upgrade request event indicating that an incoming video request is available for processing
       		if (!videoState.equals(eventType) || videoState.equals("callRequestVideo"))
        	{
	        	/* By default the "local" participant is associated with the video 
	        	 * notification when no participant is specified
	        	 */
	        	if (participantId == null)
	        	{
		        	// getLocalParticipantId may still return null, and then the event carries no
		        	// participant.
		        	participantId = getLocalParticipantId(cid);
	        	}
	       		e.setParticipantId(participantId);
	        	e.setCallId(cid);
	        	if (providerData != null)
	        	{
	        		providerData.setProperty(PROPERTY_CALL_VIDEO_STATE, eventType);
	        	}
	        	// :todo: need dispatch logic to move property data
	        	e.setDetails("VIDEO_UPGRADE_REQUEST_FROM_SOFTPHONE");
	        	dispatchEvent(e);
        	}
        	else 
        	{
        		StringBuffer sb = new StringBuffer();
        		sb.append("eventType=").append(eventType);
        		sb.append(" callId=").append(cid);
        		sb.append(" participantId=").append(participantId);
        		sb.append(" videoState=").append(videoState);
		LOGGER.logp(Level.FINE, CNAME, 
				"dispatchVideoEvent", NLS.bind(LogMessages.unable_dispatch_event, sb.toString()));			
        	}
    }

	public MediaEngine getMediaEngine()
	{
		return serviceAdapter.getMediaEngine();
	}
    
    /**
     * Computes the media policy for the specified call
     * @param callId The call identifier
     * @return The media policy from call ID provider data (ex. audio only <code>1</code>) or 
     * default <code>1</code>
     */
    private int getCallMode(final CallId callId)
    {
    	// An audio-only media policy wins. Otherwise CallMedia from provider data is parsed as an
    	// integer and mapped through MFWConstants, and a missing CallMedia keeps AUDIO_ONLY. A
    	// non-numeric CallMedia or policy value falls back to AUDIO_ONLY with a warning; other
    	// exceptions propagate.
    	int callMedia = AUDIO_ONLY;
    	try {
    		boolean audioOnly = isAudioOnlyUser(callId);
    		if (audioOnly)
    		{
    			callMedia = AUDIO_ONLY;
    		}
    		else if (callId.getProviderData() instanceof Properties)
    		{
    			String media = ((Properties)callId.getProviderData()).getProperty("CallMedia");
    			if (media != null)
    			{
    				int val = Integer.parseInt(media);
    				callMedia = MFWConstants.getMFWMediaMapping(val);
    			}
    		}
    	}
    	catch(NumberFormatException e) { 
    		LOGGER.warning(CNAME + " getCallMode() " + e);
    		callMedia = AUDIO_ONLY;
    	}
    	return callMedia;
    }

    /**
     * Determines if the policy is set for the participant as audio-only
     * @param callId The call identifier
     * @return Whether the participant is audio-only
     */
    private boolean isAudioOnlyUser(CallId callId)
    {
    	// Audio only exactly when the av.avCapAvailableThroughSMS policy value parses to 1. No
    	// policy means false, and a non-numeric value throws NumberFormatException to getCallMode.
    	final Policy p = MediaPolicyResolver.getInstance().getMediaPolicy(callId.getCommunityId(), 
    								"av.avCapAvailableThroughSMS");
    	return p != null && 
    		   1 == Integer.parseInt(p.getAttrValue().toString()) ? true : false;
    }
    
    /**
	 * Retrieves the local SRTP keys and suite from the call provider data
	 * @param callId The call identifier
	 * @return An array of SRTP settings {suite, key, parameters}
	 */
	private String[] getSRTPConfig(final CallId callId) 
	{
		// EncryptionKey holds three whitespace-separated tokens, optionally wrapped in double
		// quotes: a suite, then "inline:" followed by the key, then parameters. Example: "A
		// inline:B C" gives {"A", "B", "C"}; a quote is stripped only from the first and last
		// token. A missing property gives three empty strings. Fewer than three tokens throw
		// NoSuchElementException, which is logged and resets suite and key to "".
		String[] keys = null;
		String suite = "";
		String key = "";
		String srtpParameters = "";
		try {
    		Properties providerData = (Properties) callId.getProviderData();
    		final String srtpPlaintext = providerData.getProperty("EncryptionKey");
    		if( srtpPlaintext != null )
    		{
    			StringTokenizer str = new StringTokenizer(srtpPlaintext);
				suite = str.nextToken();

				if (suite != null && suite.startsWith("\"")) 
    			{
					suite = suite.substring(1, suite.length());
    			}
				
				String inlineKey = str.nextToken();
    			key = inlineKey.substring("inline:".length(), inlineKey.length());
    			
    			srtpParameters = str.nextToken();
    			if (srtpParameters != null && srtpParameters.endsWith("\"")) 
    			{
    				srtpParameters = srtpParameters.substring(0, srtpParameters.length() - 1);
    			}
    		}
		}
		catch (Exception e) { 
			LOGGER.warning(CNAME + " getSRTPConfig :: " + e);
			suite = "";
			key = "";
    	}
		keys = new String[] { suite, key, srtpParameters };
    	return keys;
    }
	
	@Override
	public List<String> getAllowedVideoLayouts(final CallId cid, boolean local)
		{
		if( isValid(cid) )
			{
			return serviceAdapter.getAllowedVideoLayouts(cid.getId(), local);
			}
		return null;
		}

	@Override
	public void setVideoLayout(CallId id, String layout)
		{
		// Unknown calls are ignored; unlike the Object[] overload, adapter exceptions propagate.
		if( isValid(id) )
			serviceAdapter.setVideoLayout(id.getId(), layout);
		}

    @Override
    public void joinPlace(final List list, final CallOptions options) 
        throws TelephonyServiceException 
        {
	       	// Implementation not available
        }
    
    @Override
	public void leavePlace(final String connection) 
        throws TelephonyServiceException 
        {
       	// Implementation not available
        }
	    
	/**
	 * Gets the turn token value from the authtokenmanager for the communityId
	 * @param communityId The communityId for which the token is requested
	 * @return The turn token value
	 */

	 private String getTURNAuthToken(final String communityId)
	    {
	    	// A token is fetched only when the first registration found for the community has
	    	// iceAuthTokenEnable equal to "true" in any case. Otherwise, and on any exception, the
	    	// empty string is returned. The token is masked in the log.
	    	String turnToken = "";
	    	LOGGER.fine(CNAME + " getTURNAuthToken :: communityId" + communityId);
	    	try
	    	{
				List mFWSIPRegistrationDTOList = null;
				mFWSIPRegistrationDTOList = MFWRegistrationManager.getInstance().findDTOByCommunityId(communityId);
				if( (mFWSIPRegistrationDTOList != null) 
					&& !mFWSIPRegistrationDTOList.isEmpty() )
				{
					MFWSIPRegistrationDTO mFWSIPRegistrationDTO = (MFWSIPRegistrationDTO)mFWSIPRegistrationDTOList.get(0);
					if( mFWSIPRegistrationDTO != null )
					{
						if((mFWSIPRegistrationDTO.getIceAuthTokenEnable() != null) &&
						(mFWSIPRegistrationDTO.getIceAuthTokenEnable().equalsIgnoreCase("true")))
						{
							turnToken = TURNAuthTokenManager.getTokenManager().getTURNAuthToken(communityId);
						}
					}
				}
			}	
		      catch(Exception e){
			     LOGGER.warning("Error in getting the Token  :: "+ e );	
				 turnToken = "";	    	
		      }    
	    	LOGGER.fine(CNAME + "turnToken :: " + (turnToken != null && turnToken.length() > 0 ? "****" : ""));
	    	return turnToken;
	    }

	@Override
	public void dockUndockCallWindow(CallId cid, Canvas canvas)
			throws TelephonyServiceException
		{
		// No call validity check is made before handing over.
		serviceAdapter.dockUndockCallWindow(cid, canvas);
		}

	@Override
	public void aboutToDockUndockCallWindow(CallId id)
			throws TelephonyServiceException
		{
		serviceAdapter.aboutToDockUndockCallWindow(id);
		}

	@Override
	public void muteLockedParticipant(CallId cid, String participantId, boolean mute)
			throws TelephonyServiceException
		{
		// A locked mute takes the same audio mute path as muteParticipant.
		if(mute){
			muteParticipant(cid, participantId);
			} else {
				unmuteParticipant(cid, participantId);
				}
		
		}

	@Override
	public void silenceParticipantAudio(CallId cid, String participantId, boolean silenceAudio)
			throws TelephonyServiceException
		{
		// Silencing takes the same audio mute path as muteParticipant.
		if( silenceAudio ) {
			muteParticipant(cid, participantId);
			} else {
			unmuteParticipant(cid, participantId);
			}
		}
	    
	/**
     * <code>handleFPCCCallRemotelyHeld</code> Fires a CALL hold event indicating that call has been held
     * from remote party
     * This method is also responsible for notifying registered CallListener implementations
     * @param cid The held call ID
     * @param data The optional provider data
     */
    void handleFPCCCallRemotelyHeld(final String cid, final Object data)
    {
        // Only calls whose provider data names the sipphone provider react. Every non-local
        // participant gets participantPaused, then callPaused follows without provider data. The
        // video state is cleared so the first video event after the hold is not suppressed.
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.logp(Level.FINE, CNAME, "handleFPCCCallHeld", 
                    new StringBuffer().append("callid=").append(cid)
		              .append(" callIds=").append(callIds)
		              .toString());
        }
        CallId callId = null;
        try {
            callId = getCallId(cid);
            Properties providerData = callId != null ? (Properties)callId.getProviderData() : null;
            if (providerData != null )
            {
                if(providerData.getProperty("ServiceProviderId")
                        .equals("com.ibm.collaboration.realtime.telephony.sipphone"))
                {
                    providerData.remove(PROPERTY_CALL_VIDEO_STATE);
                    List participants = getParticipants(cid);
                    if (participants != null)
                    {
                        for (int i = 0; i < participants.size(); i ++)
                        {
                            String participantId = (String)participants.get(i);
                            if(!participantId.equals(getLocalParticipantId(cid)))
                            {    
                                // generate call/participant pause event
                                CallEvent e = CallEventFactory.getInstance().createCallEvent();
                                e.setEventType("participantPaused");
                                e.setParticipantId(participantId);
                                e.setCallId(cid);
                                e.setProviderData(data);
                                dispatchEvent(e);
                            }
                        }             
                    }
                    // generate call paused event
                    CallEvent e = CallEventFactory.getInstance().createCallEvent();
                    e.setEventType("callPaused");
                    e.setCallId(cid);
                    dispatchEvent(e);                    
                }
            }
        }
        catch (TelephonyServiceException e)
        {
            LOGGER.logp(Level.WARNING, CNAME, "handleFPCCCallHeld", NLS.bind(LogMessages.unable_dispatch_event, e));
            LOGGER.logp(Level.FINE, CNAME, "handleFPCCCallHeld", e.getMessage(), e);    	
        }
        catch (Throwable t) {
            LOGGER.logp(Level.FINE, CNAME, "handleFPCCCallHeld", t.getMessage(), t);    	
        }
    }

    public void handleFPCCCallRemotelyResumed(final String cid, final Object data)
            throws TelephonyServiceException
        {
            // Mirrors the remote-hold handler with participantResumed and callResumed, but leaves
            // the video state as it is. All exceptions are caught here despite the throws clause.
            if (LOGGER.isLoggable(Level.FINE))
            {
                LOGGER.logp(Level.FINE, CNAME, "handleFPCCCallResume", 
                        new StringBuffer().append("callid=").append(cid)
                  .append(" callIds=").append(callIds)
                  .toString());
            }
            CallId callId = null;
            try {
                callId = getCallId(cid);
                Properties providerData = callId != null ? (Properties)callId.getProviderData() : null;
                if (providerData != null )
                {
                    if(providerData.getProperty("ServiceProviderId")
                            .equals("com.ibm.collaboration.realtime.telephony.sipphone"))
                    {
                        List participants = getParticipants(cid);
                        if (participants != null)
                        {
                            for (int i = 0; i < participants.size(); i ++)
                            {
                                String participantId = (String)participants.get(i);
                                if(!participantId.equals(getLocalParticipantId(cid)))
                                {    
                                	// generate call/participant resume event
                                    CallEvent e = CallEventFactory.getInstance().createCallEvent();
                                    e.setEventType("participantResumed");
                                    e.setParticipantId(participantId);
                                    e.setCallId(cid);
                                    e.setProviderData(data);
                                    dispatchEvent(e);
                                }
                            }             
                        }

                        // generate call resume event
                        CallEvent e = CallEventFactory.getInstance().createCallEvent();
                        e.setEventType("callResumed");
                        e.setCallId(cid);
                        dispatchEvent(e);   
                    }
                }
            }
            catch (TelephonyServiceException e)
            {
                LOGGER.logp(Level.WARNING, CNAME, "handleFPCCCallResume", NLS.bind(LogMessages.unable_dispatch_event, e));
                LOGGER.logp(Level.FINE, CNAME, "handleFPCCCallResume", e.getMessage(), e);    	
            }
            catch (Throwable t) {
                LOGGER.logp(Level.FINE, CNAME, "handleFPCCCallResume", t.getMessage(), t);    	
            }
        }

    void handleFPCCRemoteRingWithoutSDP(final String cid, 
            final Object data)
        {
            // data must be a HashMap; a failed cast or null data is not caught here. Without a
            // first-party provider nothing happens.
            SoftphoneServiceProvider softPhoneSP = getFPCCServiceProvider();
            if(softPhoneSP != null)
            {
            	HashMap map = (HashMap)data;
            	map.put("EventType","RemotePartyIsRinging");
            	softPhoneSP.handleEvent(cid,map);           	
            }
        }

  protected SoftphoneServiceProvider getFPCCServiceProvider()
    {    	
        // Matches providers by service type string; when several match, the last in the list wins,
        // and the result is null when none does.
        SoftphoneServiceProvider softPhoneSP = null;

        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i ++)
        {
            SoftphoneServiceProvider sps = (SoftphoneServiceProvider)softphoneServiceProviders.get(i);
            if(sps.getServiceType().equals("com.ibm.collaboration.realtime.telephony.sipphone.service.FirstPartySIPCallServiceProvider"))
            {            	
            	softPhoneSP = sps;	
            }
        }
        return softPhoneSP;
    }
    

};
