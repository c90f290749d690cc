package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.ParticipantStatus;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.VideoChatServiceProvider;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A participant in a call. Actions are delegated to the call's service
 * provider.
 * 
 */
public class ParticipantImpl implements ParticipantInternal {

	private String _addressUri = null;
	private String _displayName = null;
	private String _id = null;
	private boolean _isAudioMuted = false;
	private boolean _isAudioMutedByModerator = false;
	private boolean _isPaused = false;
	private boolean _isTalking = false;
	private boolean _isVideoMuted = false;
	private boolean _isVideoMutedByModerator = false;
	private boolean _isVisible = false;
	private Properties _properties = null;
	private Object _providerData = null;
	private ParticipantStatusInternal _status = null;
	private ParticipantStatusInternal _videoStatus = null;

	private CallInternal _call = null;
	/**
	 * Every participant takes the factory from getInstanceInternal() when it is created.
	 */
	private CallFactoryInternal _callFactory = CallFactoryInternal
			.getInstanceInternal();
	private CallServiceProvider _callService = null;

	/**
	 * Constructor for a Participant.
	 * 
	 * @param id
	 *            - of the participant.
	 * @param call
	 *            - which this participant is in.
	 * @param addressUri
	 *            - address URI.
	 */
	ParticipantImpl(String id, CallInternal call, String addressUri) {

		// id and call must not be null. A null addressUri is accepted.
		if (null == id || null == call)
			ExceptionThrower
					.throwRuntimeException(new InvalidParameterException(
							Errors.null_parameter));

		_id = id;
		_call = call;
		// The provider is captured once, so later changes to the call's provider do not reach this
		// participant.
		_callService = call.getServiceProvider();
		_addressUri = addressUri;

	}

	/**
	 * Executes specific commands for this call. For example, some audio
	 * provider may support sending key press tones.
	 * 
	 * @param commandId
	 *            - to execute
	 * @param data
	 *            - object used by the provider to execute the command. If no
	 *            data is required, null is expected.
	 * @return Object returned by the provider after execution of the command.
	 *         May be null.
	 * @throws TelephonyServiceException
	 *             if any error occurs executing the command.
	 */
	public Object executeCommand(String commandId, Object data)
			throws TelephonyServiceException {
		// Every provider request is keyed by the call's ID plus this participant's id.
		return _callService.executeCommand(commandId, data, _call.getCallId(),
				_id);
	}

	/**
	 * Accesses the address URI of this participant.
	 * 
	 * @return address URI of the participant.
	 */
	public String getAddressUri() {
		return _addressUri;
	}

	/**
	 * Gets the CallID corresponding to this Participant.
	 * 
	 * @return CallID of the call.
	 */
	public String getCallId() {
		// _call is always non-null after the public constructor, so the null branch only covers
		// the private constructor.
		if (_call != null)
			return _call.getCallId().getId();
		else
			return null;
	}

	/**
	 * Accesses the display name of this participant.
	 * 
	 * @return display name of the participant.
	 */
	public String getDisplayName() {
		return _displayName;
	}

	/**
	 * Accesses the participant ID. Typically this would be same as address URI.
	 * 
	 * @return ID of the participant.
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Accesses the properties of this participant.
	 * 
	 * @return call properties.
	 */
	public Properties getProperties() {
		return _properties;
	}

	/**
	 * getProviderData returns a data object used by the provider to uniquely
	 * identify the participant.
	 * 
	 * @return object with data unique to the participant according to the
	 *         provider.
	 */
	public Object getProviderData() {
		return _providerData;
	}

	/**
	 * Accesses the status of the participant.
	 * 
	 * @return status of the participant.
	 */
	public ParticipantStatus getStatus() {
		// Created lazily on first read, so this never returns null unless setStatus(null) ran
		// afterwards.
		if (_status == null) {
			_status = _callFactory.createParticipantStatusInternal();
		}
		return _status;
	}

	/**
	 * getVideoStatus accesses the status of the video portion of the participant.
	 * May be null for audio only calls.
	 * 
	 * @return status of the video portion of the participant.
	 */
	public ParticipantStatus getVideoStatus() {
		// For audio-only calls nothing is created, and this returns null unless setVideoStatus
		// supplied a value.
		if (_call.isVideoCall() && _videoStatus == null) {
			_videoStatus = _callFactory.createParticipantStatusInternal();
		}
		return _videoStatus;
	}

	/**
	 * Accesses the volume property of a participant.
	 * 
	 * @return volume of the participant. Value may range from 0.0 to 1.0.
	 * @throws TelephonyServiceException
	 *             if any error occurs getting the volume for this participant.
	 */
	public double getVolume() throws TelephonyServiceException {
		return _callService.getParticipantVolume(_call.getCallId(), _id);
	}

	/**
	 * Checks to see if the participant has audio muted.
	 * 
	 * @return true if participant has audio muted.
	 */
	public boolean isAudioMuted() {
		// Reports true if the participant muted itself or a moderator did.
		if (_isAudioMuted || _isAudioMutedByModerator)
			return true;
		else
			return false;
	}

	/**
	 * Checks to see if the participant audio has been muted by the moderator.
	 * 
	 * @return true if participant audio has been muted by the moderator.
	 */
	public boolean isAudioMutedByModerator() {
		return _isAudioMutedByModerator;
	}

	/**
	 * Checks if the capability is supported on the call this participant is
	 * in.
	 * 
	 * @param capability
	 *            - to check if it is supported.
	 * @return true if the capability is supported for this participant.
	 */
	public boolean isCapabilitySupported(String capability) {
		return _call.isCapabilitySupported(capability);
	}

	/**
	 * Checks to see if the participant is a designated as moderator.
	 * 
	 * @return true if the participant is designated as moderator.
	 */
	public boolean isModerator() {
		// Membership is decided by comparing ids, not object identity, so a distinct Participant
		// with the same id counts.
		List<Participant> moderators = _call.getModerators();
		if (moderators != null) {
			for (Iterator<Participant> iter = moderators.iterator(); iter
					.hasNext();) {
				Participant p = iter.next();
				if (this._id.equals(p.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks if the participant is muted. Equivalent to calling
	 * isAudioMuted() || isVideoMuted();
	 * 
	 * @return true if the participant is muted.
	 */
	public boolean isMuted() {
		// True if any of the four mute flags is set, audio or video, by the participant or by a
		// moderator.
		if (_isAudioMuted || _isAudioMutedByModerator || _isVideoMuted
				|| _isVideoMutedByModerator)
			return true;
		else
			return false;
	}

	/**
	 * Checks to see if the participant has a muted resource that has been
	 * muted by a moderator.
	 * 
	 * @return true if the participant has a resource that has been muted by the
	 *         moderator.
	 */
	public boolean isMutedByModerator() {
		// Considers only moderator-set flags. Self-muting does not count here.
		if (_isAudioMutedByModerator || _isVideoMutedByModerator)
			return true;
		else
			return false;
	}

	/**
	 * Checks to see if the participant is paused.
	 * 
	 * @return true if the participant is paused.
	 */
	public boolean isPaused() {
		return _isPaused;
	}

	/**
	 * Checks to see if the participant is talking - i.e. voice activity has
	 * been detected in the recent past from the participant's endpoint.
	 * 
	 * @return true if participant is talking.
	 */
	public boolean isTalking() {
		return _isTalking;
	}

	/**
	 * getIsVideoMuted returns whether the current participant is video muted.
	 * 
	 * @return true if the participant is video muted.
	 */
	public boolean isVideoMuted() {
		if (_isVideoMuted || _isVideoMutedByModerator)
			return true;
		else
			return false;
	}

	/**
	 * getIsVideoMutedByModerator returns whether video has been muted for the
	 * participant by the moderator.
	 * 
	 * @return true if the moderator has video muted.
	 */
	public boolean isVideoMutedByModerator() {
		return _isVideoMutedByModerator;
	}

	/**
	 * isVisible returns whether the current participants video is visible. The
	 * video for a participant is considered not visible when the application
	 * hides the cell for the participant.
	 * 
	 * @return true when the participants video is visible
	 */
	public boolean isVisible() {
		return _isVisible;
	}

	/**
	 * Mutes the participant.
	 * 
	 * @throws TelephonyServiceException
	 *             if any error occurs muting the participant.
	 */
	public void mute() throws TelephonyServiceException {
		// Always goes through the general call provider, even on video calls. Compare muteAudio.
		_callService.muteParticipant(_call.getCallId(), _id);
	}

	/**
	 * muteAudio mutes the audio stream for the participant.
	 * 
	 * @throws TelephonyServiceException
	 *             if any error occurs muting the participants audio.
	 * @throws UnsupportedCapabilityException
	 *             if the service provider does not support the participant
	 *             audio mute action.
	 */
	public void muteAudio() throws TelephonyServiceException {
		// Video calls route audio muting through the video chat provider. Other calls fall back to
		// muting the whole participant.
		if (_call.isVideoCall()) {
			getVideoChatServiceProvider().muteParticipantAudio(
					_call.getCallId(), _id);
		} else {
			_callService.muteParticipant(_call.getCallId(), _id);
		}
	}

	/**
	 * muteVideo mutes the video stream for the participant.
	 * 
	 * @throws TelephonyServiceException
	 *             if any error occurs muting the participants video.
	 */
	public void muteVideo() throws TelephonyServiceException {
		// No audio-only fallback exists here. On a non-video call getVideoChatServiceProvider
		// reports an unsupported capability.
		getVideoChatServiceProvider()
				.muteParticipantVideo(_call.getCallId(), _id);
	}

	/**
	 * requestUnmute requests a participant unmute themselves. Calling this
	 * method on other participants will send an appropriate signal to their
	 * endpoint indicating that they need to unmute themselves.
	 * 
	 * @throws TelephonyServiceException
	 *             if any error occurs requesting the participant to unmute
	 */
	public void requestUnmute() throws TelephonyServiceException {
		// Needs a video call whose provider supports video chat, like the other video-only
		// actions.
		getVideoChatServiceProvider().requestParticipantUnmute(
				_call.getCallId(), _id);
	}

	/**
	 * Sets a property for a participant.
	 * 
	 * @param key
	 *            - for property.
	 * @param value
	 *            - of the property.
	 * @throws TelephonyServiceException
	 *             if any error occurs setting the participant property.
	 */
	public void setProperty(String key, String value)
			throws TelephonyServiceException {
		// Null and blank keys are rejected before the provider is contacted. A null value is
		// passed through.
		if (null == key || key.trim().length() == 0)
			ExceptionThrower
					.throwRuntimeException(new InvalidParameterException(
							Errors.invalid_parameter));
		_callService.setParticipantProperty(_call.getCallId(), _id, key, value);
	}

	/**
	 * Sets a volume property for this participant.
	 * 
	 * @param volume
	 *            - value from 0.0 to 1.0 to use for this participant.
	 * @throws TelephonyServiceException
	 *             if any error occurs setting the participant volume.
	 */

	public void setVolume(double volume) throws TelephonyServiceException {

		// The range is inclusive, so exactly 0.0 and exactly 1.0 are accepted.
		if (volume < 0.0 || volume > 1.0)
			ExceptionThrower
					.throwRuntimeException(new InvalidParameterException(
							Errors.invalid_parameter));

		_callService.setParticipantVolume(_call.getCallId(), _id, volume);
	}

	/**
	 * Silences the participant by muting incoming audio.
	 * 
	 * @throws TelephonyServiceException
	 *             if any error occurs silencing the participant.
	 */
	public void silence() throws TelephonyServiceException {
		_callService.silenceParticipant(_call.getCallId(), _id);
	}

	/**
	 * Unmutes the participant.
	 * 
	 * @throws TelephonyServiceException
	 *             if any error occurs unmuting the participant.
	 */
	public void unmute() throws TelephonyServiceException {
		_callService.unmuteParticipant(_call.getCallId(), _id);
	}

	/**
	 * unmuteAudio unmutes the audio stream for the participant.
	 * 
	 * @throws TelephonyServiceException
	 *             if any error occurs unmuting the participant audio.
	 * @throws UnsupportedCapabilityException
	 *             if the service provider does not support the participant
	 *             audio unmute action.
	 */
	public void unmuteAudio() throws TelephonyServiceException {
		// Mirrors muteAudio. Video calls use the video provider's audio unmute, and other calls
		// unmute the whole participant.
		if (_call.isVideoCall()) {
			getVideoChatServiceProvider().unmuteParticipantAudio(
					_call.getCallId(), _id);
		} else {
			_callService.unmuteParticipant(_call.getCallId(), _id);
		}
	}

	/**
	 * unmuteVideo unmutes the video stream for this participant.
	 * 
	 * @throws TelephonyServiceException
	 *             if any error occurs unmuting the participant video.
	 */
	public void unmuteVideo() throws TelephonyServiceException {
		getVideoChatServiceProvider().unmuteParticipantVideo(
				_call.getCallId(), _id);
	}

	/**
	 * Set the address for this participant. Internal use only.
	 */
	public void setAddressUri(String addressUri) {
		_addressUri = addressUri;
	}

	/**
	 * Set the display name for the participant. Internal use only.
	 * 
	 * @param displayName
	 *            - of the participant.
	 */
	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	/**
	 * Sets the participant muted. for the participant. Internal use only.
	 * 
	 * @param isAudioMuted
	 *            - true if audio is muted.
	 */
	public void setIsAudioMuted(boolean isAudioMuted) {
		// Records state only and sends nothing to the provider. mute and unmute are the calls that
		// make requests.
		_isAudioMuted = isAudioMuted;
	}

	/**
	 * Set isMutedByModerator property. Internal use only.
	 * 
	 * @param isAudioMutedByModerator
	 *            - property value.
	 */
	public void setIsAudioMutedByModerator(boolean isAudioMutedByModerator) {
		_isAudioMutedByModerator = isAudioMutedByModerator;
	}

	/**
	 * Set isPaused property. Internal use only.
	 * 
	 * @param isPaused
	 *            - property value.
	 */
	public void setIsPaused(boolean isPaused) {
		_isPaused = isPaused;
	}

	/**
	 * Set isTalking property. Internal use only.
	 * 
	 * @param isTalking
	 *            - property value.
	 */
	public void setIsTalking(boolean isTalking) {
		_isTalking = isTalking;
	}

	/**
	 * Set isVideoMuted property. Internal use only.
	 * 
	 * @param isVideoMuted
	 *            - property value.
	 */
	public void setIsVideoMuted(boolean isVideoMuted) {
		_isVideoMuted = isVideoMuted;
	}

	/**
	 * Set isVideoMutedByModerator property. Internal use only.
	 * 
	 * @param isVideoMutedByModerator
	 *            - property value.
	 */
	public void setIsVideoMutedByModerator(boolean isVideoMutedByModerator) {
		_isVideoMutedByModerator = isVideoMutedByModerator;
	}

	/**
	 * Set the visibility property to true/false. Internal use only.
	 */
	public void setIsVisible(boolean isVisible) {
		_isVisible = isVisible;
	}

	/**
	 * Sets the properties of this participant.
	 * 
	 * @param properties
	 *            - of the participant.
	 */
	public void setProperties(Properties properties) {
		_properties = properties;
	}

	/**
	 * setProviderData sets a data object that uniquely identifies a
	 * participant. This implementation does not use this data. It allows the
	 * provider of the service to store the data so it can be used for
	 * communication to identify this specific participant.
	 * 
	 * @param providerData
	 *            - for the participant.
	 */
	public void setProviderData(Object providerData) {
		_providerData = providerData;
	}

	/**
	 * Sets the status of the participant. Internal use only.
	 */
	public void setStatus(ParticipantStatusInternal status) {
		// Replaces the lazily created status. A null here makes getStatus create a fresh one on
		// the next read.
		_status = status;
	}

	/**
	 * Sets the status of the video portion of the participant
	 */
	public void setVideoStatus(ParticipantStatusInternal videoStatus) {
		_videoStatus = videoStatus;
	}

	/**
	 * Prevents creating a participant without id and call. Every other method dereferences those
	 * fields.
	 */
	private ParticipantImpl() {
		// does not permit use of default constructor.
	}
	
	private VideoChatServiceProvider getVideoChatServiceProvider()
		throws TelephonyServiceException {
		
		// Both conditions must hold: the call must be a video call and the captured provider must
		// implement VideoChatServiceProvider.
		if (!_call.isVideoCall() || !(_callService instanceof VideoChatServiceProvider)) {
			ExceptionThrower.throwServiceException(
					new UnsupportedCapabilityException(
							Errors.unsupported_capability));
		}
		
		// Only reached once the checks above have passed, because ExceptionThrower raises the
		// service exception first.
		return (VideoChatServiceProvider)_callService;
	}

	public boolean isActive() {
		String status = getStatus().getStatus();
		return "connected".equals(status) || "connecting".equals(status) || "added".equals(status) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| "invited".equals(status) || "inviteAccepted".equals(status) || "ringing".equals(status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
