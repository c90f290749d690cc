package com.ibm.collaboration.realtime.telephony.internal.service;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CapabilityInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Canvas;

/**
 * Serivce interface for telephony call services
 * 
 * 
 */

public interface CallServiceProvider extends com.ibm.collaboration.realtime.telephony.service.CallServiceProvider,
		CapabilityInternal {

	/**
	 * Interface fields are implicitly public static final. This key is the fully qualified name of
	 * this internal interface, not of the public interface it extends. CallUtil passes it to
	 * ServiceHub.getService, so an implementation must be registered under this exact name to be
	 * found.
	 */
	static final String SERVICE_TYPE = CallServiceProvider.class.getName();

	/**
	 * These overrides are redeclared from the public service interface so that the internal view
	 * lists the whole provider contract in one place. Each still declares
	 * TelephonyServiceException.
	 */
	@Override
	public String getServiceVersion() throws TelephonyServiceException;

	/**
	 * Upper limit on users for a call, as reported by the provider.
	 */
	@Override
	public int getMaximumUsers() throws TelephonyServiceException;

	/**
	 * Separate limit for video users. It may be lower than getMaximumUsers.
	 */
	public int getMaximumVideoUsers() throws TelephonyServiceException;

	/**
	 * Creates a call to an address
	 * 
	 * @param addresses
	 *            - list of callee addresses - single-element for peer-to-peer
	 *            call - multiple elements for a conference
	 * @param options
	 *            - properties driving this call (provider-specific as well as
	 *            standard properties)
	 * @return CallId for callId created
	 */
	public CallId startCall(List addresses, CallOptions options)
			throws TelephonyServiceException;

	/**
	 * Initializes this service provider
	 */
	@Override
	public void initialize() throws TelephonyServiceException;

	/**
	 * Releases resources held by this service provider
	 */
	@Override
	public void destroy() throws TelephonyServiceException;

	/**
	 * put this call on hold
	 * 
	 * @param callId
	 *            the call to hold
	 */
	public void pauseCall(CallId callId) throws TelephonyServiceException;

	/**
	 * resume a held call
	 * 
	 * @param callId
	 *            the call to resume
	 */
	public void resumeCall(CallId callId) throws TelephonyServiceException;

	/**
	 * mute this call
	 * 
	 * @param callId
	 *            the call to mute
	 */
	public void muteCall(CallId callId) throws TelephonyServiceException;

	/**
	 * unmute a muted call
	 * 
	 * @param callId
	 *            the call to unmute
	 */
	public void unmuteCall(CallId callId) throws TelephonyServiceException;

	/**
	 * start recording a call
	 * 
	 * @param callId
	 *            the call to record
	 */
	public void startRecording(CallId callId, CallRecordingOptions options)
			throws TelephonyServiceException;

	/**
	 * stop recording this call. If the call was being recorded at the time of
	 * termination, the recording is stopped
	 * 
	 * @param callId
	 *            the call to stop recording
	 */
	public void stopRecording(CallId callId)
			throws TelephonyServiceException;

	/**
	 * terminate a call completely. If the call was being recorded at the time
	 * of termination, the recording is stopped
	 * 
	 * @param callId
	 *            the call id to end
	 */
	public void endCall(CallId callId) throws TelephonyServiceException;

	/**
	 * Leaves the specified call
	 * 
	 * @param callId
	 *            the call to leave
	 */
	public void leaveCall(CallId callId) throws TelephonyServiceException;

	/**
	 * Disconnects the caller from this call
	 * 
	 * @param callId
	 *            call specified to disconnect
	 */
	public void disconnectCall(CallId callId) throws TelephonyServiceException;

	/**
	 * Reconnects the caller from this call
	 * 
	 * @param callId
	 *            call specified to disconnect
	 */
	public void connectCall(CallId callId, CallOptions options)
			throws TelephonyServiceException;

	/**
	 * transfer call to a new address.
	 * 
	 * @param calldId
	 *            transfer callId
	 * @param toAddress
	 *            address to which call is to be transferred
	 */
	public void transferCall(CallId callId, Address address)
			throws TelephonyServiceException;

	/**
	 * alternate between two calls. Either both calls must be on hold or one
	 * must be on hold and the other in audio or AV mode.
	 * 
	 * @param callId
	 *            the call from which you wish to alternate
	 * @param otherCallId
	 *            the call to which you wish to alternate
	 */
	public void alternateCall(CallId callId, CallId otherCall)
			throws TelephonyServiceException;

	/**
	 * Merges two calls.
	 * 
	 * @param callId
	 * @param otherCall
	 */
	public void mergeCalls(CallId callId, CallId otherCallId)
			throws TelephonyServiceException;

	/**
	 * Returns a set of calls that can be merged with the specified call id
	 * 
	 * @param callId
	 */
	public List<CallId> getMergeableCalls(CallId callId)
			throws TelephonyServiceException;

	/**
	 * Returns the call id for the specified identifier
	 * 
	 * @param id
	 */
	public CallId getCallId(String id) throws TelephonyServiceException;

	/**
	 * starts video, local and/or remote
	 * 
	 * @param callId
	 * @param localCanvas -> may be null indicating no local video
	 * @param remoteCanvas -> may be null indicating no remote video
	 */
	public void startVideo(CallId callId, final Canvas localCanvas,
			final Canvas remoteCanvas) throws TelephonyServiceException;

	/**
	 * stops sending local video. Call must be in AV mode. Provider for which no
	 * local video capability exists should still throw an exception
	 * 
	 * @param callId
	 */
	public void stopLocalVideo(CallId callId)
			throws TelephonyServiceException;

	/**
	 * starts sending local video. Call must be in AV mode. Provider for which no
	 * local video capability exists should still throw an exception
	 * 
	 * @param callId
	 */
	public void startLocalVideo(CallId callId, Canvas canvas)
			throws TelephonyServiceException;

	/**
	 * stops receiving remote video. Call must be in AV mode. Provider for which
	 * no remote video capability exists should still throw an exception
	 * 
	 * @param callId
	 */
	public void stopRemoteVideo(CallId callId)
			throws TelephonyServiceException;

	/**
	 * starts receiving remote video. Call must be in AV mode. Provider for
	 * which no remote video capability exists should still throw an exception
	 * 
	 * @param callId
	 */
	public void startRemoteVideo(CallId callId, Canvas canvas)
			throws TelephonyServiceException;

	/**
	 * stops sending and receiving video. Typically called when transitioning
	 * from AV to audio-only mode. Provider must raise corresponding
	 * onCapabilityChanged callback
	 * 
	 * @param callId
	 * @throws TelephonyServiceException
	 */
	public void stopVideo(CallId callId) throws TelephonyServiceException;

	/**
	 * return true if the capability exists, false if it does not.
	 * 
	 * @param capability
	 *            a capability is a string in either of the following forms: 1.
	 *            TELEPHONE_API:General:CallControl:<actionVerb><MediaType> ,
	 *            where actionVerb is connect, hold, disconnect or endCall o
	 *            MediaType is Audio or AudioVideo (mixed) 2.
	 *            TELEPHONE_API:General:CallControl:<actionVerb>, where
	 *            actionVerb is merge, transfer and alternate 3.
	 *            TELEPHONE_API:General:CallControl:MuteUnmuteCall: o MediaType
	 *            is Audio or AudioVideo (mixed) 4.
	 *            TELEPHONE_API:General:CallControl:MuteUnmuteSpeaker: o
	 *            MediaType is Audio or AudioVideo (mixed) 5.
	 *            TELEPHONE_API:General:CallControl:muteUnmuteLocalVideo o Only
	 *            Sametime audio video api supports this method.This is required
	 *            so that we can show mute and unmute local video button for
	 *            Sametime as well as c2c call And can mute and unmute the video
	 *            arrow buttonas a group, hence do not need to mute audio and
	 *            video arrow buttons individually. 6.
	 *            TELEPHONE_API:General:CallControl:muteUnmuteRemoteVideo o Only
	 *            Sametime audio video api supports this method.This is required
	 *            so that we can show mute and unmute remote video button for
	 *            Sametime as well as c2c calland can mute and unmute the video
	 *            arrow buttonsas a group, hence do not need to mute audio and
	 *            video arrow buttons individually. 7.
	 *            TELEPHONE_API:General:CallControl:Conference : indicates this
	 *            provider supports conference 8.
	 *            TELEPHONE_API:General:CallControl:Video : indicates this
	 *            provider supports video 9.
	 *            TELEPHONE_API:General:CallControl:RecordCall: o MediaType is
	 *            Audio or AudioVideo (mixed)
	 * 
	 *            Use the constants defined in CallCapability like
	 *            CallCapability.AUDIO_PAUSE_ACTION for actionVerb and
	 *            CallCapability.AUDIO_MEDIA_TYPE for media type.
	 * @param callId
	 *            - a call id or null when call not started
	 * @return true or false depending on whether or not the capability exists
	 */

	public boolean isCapabilitySupported(String capability, CallId callId)
			throws TelephonyServiceException;

	/**
	 * returns possible capabilites
	 * 
	 * @param callId
	 *            - a call id or null when call not started
	 * @return
	 * @throws TelephonyServiceException
	 */
	public Set<String> getSupportedCapabilities(CallId callId)
			throws TelephonyServiceException;

	/**
	 * Broadcasts the supported capabilities for the specified call
	 * 
	 * @param callId
	 * @throws TelephonyServiceException
	 */
	public void broadcastSupportedCapabilities(CallId callId)
			throws TelephonyServiceException;

	/**
	 * register for call state notification (i.e. onIncomingCall)
	 * 
	 * @param listner
	 *            - listener to be called back by the service provider for call
	 *            events
	 */
	@Override
	public void addListener(CallListener listener)
			throws TelephonyServiceException;

	/**
	 * remove call state listener
	 * 
	 * @param listner
	 *            - listener to be removed from the service provider
	 */
	@Override
	public void removeListener(CallListener listener)
			throws TelephonyServiceException;

	/**
	 * Accepts an incoming call
	 * 
	 * @param incomingCallId
	 *            the incoming call ID (incoming in the onIncomingCall
	 *            notification)
	 */
	public CallId acceptIncomingCall(String incomingCallId)
			throws TelephonyServiceException;

	/**
	 * Accepts an incoming call and assigns it the specified options
	 * 
	 * @param incomingCallId
	 *            the incoming call ID (incoming in the onIncomingCall
	 *            notification)
	 * @param options
	 *            - properties driving this call (provider-specific as well as
	 *            standard properties)
	 */
	public CallId connectIncomingCall(String incomingCallId, CallOptions options)
			throws TelephonyServiceException;

	/**
	 * Rejects an incoming call
	 * 
	 * @param incomingCallId
	 */
	@Override
	public void rejectIncomingCall(String incomingCallId)
			throws TelephonyServiceException;

	/**
	 * Returns a list of the endpoints available to the service. This may be a
	 * list of software phones and/or a list of desk phones
	 * 
	 * @return
	 * @throws TelephonyServiceException
	 */
	@Override
	public List getEndpoints() throws TelephonyServiceException;

	/**
	 * Returns the timeout (in seconds) for incoming calls
	 */
	@Override
	public int getIncomingCallTimeoutSeconds()
			throws TelephonyServiceException;

	/**
	 * Redirects a specific incoming call to a specified target address URI
	 * 
	 * @param incomingCallId
	 *            the identifier for the incoming call
	 * @param targetAddress
	 *            the address to redirect the call to
	 */
	@Override
	public void redirectIncomingCall(String incomingCallId, Address targetAddress)
			throws TelephonyServiceException;

	/**
	 * sets a property on a specified call
	 * 
	 * @param callId
	 * @param key
	 * @param value
	 * @throws TelephonyServiceException
	 */
	public void setCallProperty(CallId callId, String key, String value)
			throws TelephonyServiceException;

	/**
	 * Associates a name and value with the specified call
	 * 
	 * @param callId
	 * @param name
	 * @param value
	 * @throws TelephonyServiceException
	 */
	public void associate(CallId callId, String name, String value)
			throws TelephonyServiceException;

	/**
	 * Provides a list of supported recording file types for the video controls
	 * dialog.
	 */
	public List getVideoRecordingFileTypes() throws TelephonyServiceException;

	/**
	 * Provides a list of supported recording file types for the conference call
	 * controls dialog.
	 */
	@Override
	public List getAudioRecordingFileTypes() throws TelephonyServiceException;

	/**
	 * Adds a list of participants to the specified call.
	 * 
	 * @param callee
	 *            participants new callees to be added
	 * @param specifies
	 *            id of the call that the new callee will be added to
	 */
	public void addParticipants(CallId callId, List addresses)
			throws TelephonyServiceException;

	/**
	 * Adds a list of participants to the specified call with corresponding
	 * properties.
	 * 
	 * @param callee
	 *            participants new callees to be added
	 * @param specifies
	 *            id of the call that the new callee will be added to
	 * @param String
	 *            name
	 * @param String
	 *            value
	 */
	public void setParticipantsProperty(CallId callId, List addresses,
			String name, String value) throws TelephonyServiceException;

	/**
	 * Removes a particpant from a call
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void removeParticipant(CallId callId, String participantId)
			throws TelephonyServiceException;

	/**
	 * Removes a list of participants from a call.
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void removeParticipants(CallId callId, List participantIds)
			throws TelephonyServiceException;

	/**
	 * Mutes a specified participant
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void muteParticipant(CallId callId, String participantId)
			throws TelephonyServiceException;

	/**
	 * Mutes a participant audio
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void muteParticipantAudio(CallId callId, String participantId)
			throws TelephonyServiceException;

	/**
	 * Mutes a participant video
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void muteParticipantVideo(CallId callId, String participantId)
			throws TelephonyServiceException;

	/**
	 * Unmutes the specified participant
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void unmuteParticipant(CallId callId, String participantId)
			throws TelephonyServiceException;

	/**
	 * Unmutes a participant audio
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void unmuteParticipantAudio(CallId callId, String participantId)
			throws TelephonyServiceException;

	/**
	 * Unmutes a participant video
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void unmuteParticipantVideo(CallId callId, String participantId)
			throws TelephonyServiceException;

	/**
	 * Takes only a participant id. Compare silenceParticipantAudio below, which takes an address
	 * URI and an explicit on/off flag.
	 */
	public void silenceParticipant(CallId callId, String participantId)
			throws TelephonyServiceException;

	/**
	 * Requests to a specified participant that they unmute themselves.
	 * 
	 * @param callId
	 *            call to use this request in
	 * @param participantId
	 *            participant id to send this request to.
	 * @param allParticipants
	 *            If true then send to all participants.
	 */
	public void requestParticipantUnmute(CallId id, String address,
			boolean allParticipants) throws TelephonyServiceException;

	/**
	 * Add a moderator to a specified call.
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void addModerator(CallId callId, String participantId)
			throws TelephonyServiceException;

	/**
	 * Removes the specified modeartor.
	 * 
	 * @param callId
	 * @param participantId
	 */
	public void removeModerator(CallId callId,
			String participantId) throws TelephonyServiceException;

	/**
	 * Locks down a call. This also mutes all users within the call.
	 * 
	 * @param callId
	 */
	public void lockCall(CallId callId) throws TelephonyServiceException;

	/**
	 * Unlocks a conference. This also unmutes all users within the call.
	 * 
	 * @param callId
	 */
	public void unlockCall(CallId callId) throws TelephonyServiceException;
	
	/**
	 * Mutes or unmutes a participant of a locked call.
	 * 
	 * @param callId
	 */
	public void muteLockedParticipant(CallId callId,String participanId,boolean mute) throws TelephonyServiceException;
	
	/**
	 * Silence the locked participant. This also sets silence all users within the call.
	 * 
	 * @param callId
	 */
	public void silenceParticipantAudio(CallId callId,String addressuri,boolean silence) throws TelephonyServiceException;

	/**
	 * Sends DTMF events as tones
	 * 
	 * @param callId
	 * @param digit
	 * 
	 * @throws TelephonyServiceException
	 */
	public void sendDtmfEvent(CallId callId, int digit)
			throws TelephonyServiceException;


	/**
	 * Audio counterpart of getVideoPlayer: returns the MediaPlayer bound to the given call.
	 */
	public MediaPlayer getAudioPlayer(CallId callId)
			throws TelephonyServiceException;

	/**
	 * Returns the player for the call
	 * 
	 * @return
	 * @throws TelephonyServiceException
	 */
	public MediaPlayer getVideoPlayer(CallId callId)
			throws TelephonyServiceException;

	/**
	 * Returns the AV device controller associated with this call service
	 * 
	 * @return
	 * @throws TelephonyServiceException
	 */
	public AudioVideoDeviceController getAudioVideoDeviceController()
			throws TelephonyServiceException;

	/**
	 * Per-call form of the no-argument getAudioVideoDeviceController above, for when a call has
	 * its own device controller.
	 */
	public AudioVideoDeviceController getAudioVideoDeviceController(CallId callId) throws TelephonyServiceException;

	/**
	 * Sets the preferred endpoint.
	 *
	 * @param oldEndpoint
	 * @param newEndpoint
	 * @param newEndpointAvailable
	 * @throws TelephonyServiceException
	 */
	@Override
	public void setPreferredEndpoint(EndpointDescriptor oldEndpoint, EndpointDescriptor newEndpoint, boolean newEndpointAvailable)
			throws TelephonyServiceException;

	/**
	 * Counterpart of setVideoPort. The port is passed as a String, not a number, so any parsing or
	 * range check is left to the implementation.
	 */
	public void setAudioPort(String audioPort) throws TelephonyServiceException;

	/**
	 * Sets the video port.
	 * 
	 * @param port
	 * @throws TelephonyServiceException
	 */
	public void setVideoPort(String port) throws TelephonyServiceException;

	/**
	 * Sets the expected endpoints for a provider.
	 * 
	 * @param endpoints
	 * @throws TelephonyServiceException
	 */
	@Override
	public void saveEndpoints(List endpoints) throws TelephonyServiceException;

	/**
	 * Works on the list the caller passes in rather than on stored provider state, so the result
	 * depends only on that input. Companion of saveEndpoints.
	 */
	public List<EndpointDescriptor> getObsoleteEndpoints(List<EndpointDescriptor> list) throws TelephonyServiceException;
	
	/**
	 * Setter for getIncomingCallTimeoutSeconds, whose doc gives the unit as seconds.
	 */
	@Override
	public void setIncomingCallTimeoutSeconds(int timeoutSeconds) throws TelephonyServiceException;

	
	/**
	 * Sends DTMF digits to the call.
	 * 
	 * @param callId
	 * @param digits
	 * @throws TelephonyServiceException
	 */
	public void sendDtmfDigits(CallId callId, String digits)
			throws TelephonyServiceException;

	/**
	 * Request the provider to return communication devices.
	 * 
	 * @param providerId
	 * 
	 * @throws TelephonyServiceException
	 */
	@Override
	void requestProviderProperties(String providerId)
 throws TelephonyServiceException;

	/**
	 * Unlike almost every other method here, this one declares no TelephonyServiceException.
	 * Callers need not catch anything, so implementations must report an unavailable service
	 * through the return value, not by throwing.
	 */
	@Override
    public boolean isServiceAvailable();


	/**
	 * Open-ended entry point. Command, data and the returned Object are untyped here, so their
	 * meaning and the result type must be agreed between caller and implementation. The callId and
	 * providerId arguments let a command target a specific call or provider.
	 */
	Object executeCommand(String command, Object data, CallId callId, String providerId) throws TelephonyServiceException;

	/**
	 * Unlike startCall, this returns no CallId, so the caller gets no handle for the joined place
	 * from this call. CallUtil.joinPlace passes the expected addresses from the call options as
	 * the list.
	 */
	void joinPlace(List addresses, CallOptions options) throws TelephonyServiceException;

	/**
	 * A place is left by its String id, not by a CallId, since joinPlace hands back no CallId.
	 */
	void leavePlace(String placeId) throws TelephonyServiceException;

	/**
	 * Read counterpart of setParticipantVolume below, whose doc describes the ratio scale of the
	 * value.
	 */
	public double getParticipantVolume(CallId callId, String participantId) throws TelephonyServiceException;

	/**
	 * Single-participant form of setParticipantsProperty. This one identifies the participant by
	 * id; that one takes a list of addresses.
	 */
	public void setParticipantProperty(CallId callId, String participantId,
			String name, String value) throws TelephonyServiceException;

	/**
	 * Sets the volume for a participant
	 * 
	 * @param callId
	 * @param participantId
	 * @param volume
	 *            the new gain as a ratio with 1.0 unmodified, > 1.00 amplified,
	 *            < 1.00 reduced gain, 0.00 muted
	 * @return void
	 */
	public void setParticipantVolume(CallId callId, String participantId,
			double volume) throws TelephonyServiceException;

	/**
	 * Video layouts are identified by String both here and in setVideoLayout. The boolean is
	 * passed through to the implementation, which decides what limit it overrides.
	 */
	public List<String> getAllowedVideoLayouts(CallId callId, boolean overrideOnLimit) throws TelephonyServiceException;

	/**
	 * Takes a layout name of the same String form that getAllowedVideoLayouts returns.
	 */
	public void setVideoLayout(CallId id, String nextVideoLayout) throws TelephonyServiceException;

	/**
	 * Receives the Canvas the call window is moving to, so video rendering can be rebound after
	 * docking or undocking.
	 */
	public void dockUndockCallWindow(CallId callId, Canvas canvas) throws TelephonyServiceException;
	
	/**
	 * Carries no Canvas; the new one arrives only with dockUndockCallWindow. The two calls form a
	 * pair around a dock or undock.
	 */
	public void aboutToDockUndockCallWindow(CallId callId) throws TelephonyServiceException;

	public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException;

	public VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException;
}
