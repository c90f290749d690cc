package com.ibm.collaboration.realtime.telephony;

/**
 * Capability represents a mix-in base interface from which specific capability interfaces can
 * be derived such as CallManager or Call. A capability can be determined to be supported by
 * calling the isCapabilitySupported method supplied by specific capability objects.
 * Capabilities supported for the telephony service are as follows:
 *
 * <br><li><b>acceptIncomingCall</b> supports accepting an incoming call
 * <br><li><b>addParticipant</b> supports adding a participant to the call
 * <br><li><b>alternateCall</b> supports alternating between primary and
 * secondary calls
 * <br><li><b>audioDeviceControl</b> supports acquiring and controlling an audio device
 * <br><li><b>combinedLocalRemoteVideo</b> supports combining the local and remote video when playing
 * <br><li><b>conferenceCall</b> supports calling more than two participants simultaneously
 * <br><li><b>connectIncomingCall</b> supports accepting an incoming call and making outgoing connection(s)
 * <br><li><b>detectVoiceActivity</b> supports detecting voice activity
 * <br><li><b>dtmfDigits</b> supports sending multiple DTMF signals
 * <br><li><b>dtmfEvent</b> supports sending a single DTMF signal
 * <br><li><b>executeCommand</b> supports using generic commands to interact with a call
 * <br><li><b>getCallProperty</b> supports getting call specific properties
 * <br><li><b>getEndpoints</b> supports getting a list of potential endpoints
 * <br><li><b>getParticipantProperty</b> supports getting participant specific
 * properties
 * <br><li><b>getParticipantVolume</b> supports getting the volume of a participant
 * <br><li><b>incomingCallTimeout</b> supports setting the timeout for incoming
 * calls
 * <br><li><b>leaveCall</b> supports leaving the call
 * <br><li><b>lockCall</b> supports locking a call
 * <br><li><b>mergeCalls</b> supports merging two calls together
 * <br><li><b>muteCall</b> supports muting a call
 * <br><li><b>muteParticipant</b> supports muting a participant
 * <br><li><b>muteParticipantAudio</b> supports muting a participant's audio stream
 * <br><li><b>muteParticipantVideo</b> supports muting a participant's video stream
 * <br><li><b>pauseCall</b> supports pausing a call
 * <br><li><b>phoneDeviceControl</b> support controlling a phone device
 * <br><li><b>playAudioFile</b> supports playing an audio file
 * <br><li><b>playVideoFile</b> supports playing a video file
 * <br><li><b>recordAudio</b> supports recording audio streams
 * <br><li><b>recordAudioOnly</b> supports recording only the audio stream
 * <br><li><b>recordCompressLocal</b> supports compressing a recording stored locally
 * <br><li><b>recordCompressServer</b> supports compressing a recording stored on the server
 * <br><li><b>recordLocal</b> supports recording locally
 * <br><li><b>recordServer</b> supports recording on the server
 * <br><li><b>recordServerFilenameAllowed</b> supports specifying a filename for a recording on the server
 * allowed
 * <br><li><b>recordServerFilenameRequired</b> supports specifying a filename for a recording on the server
 * required
 * <br><li><b>recordVideo</b> supports recording video streams
 * <br><li><b>redirectIncomingCall</b> supports redirecting an incoming call
 * <br><li><b>rejectIncomingCall</b> supports rejecting an incoming call
 * <br><li><b>removeParticipant</b> supports remove a participant from a call
 * <br><li><b>requestParticipantUnmute</b> supports request an unmute of a participant from the moderator
 * <br><li><b>requestProviderProperties</b> supports requesting properties from the telephony provider
 * <br><li><b>saveEndpoints</b> supports saving an endpoint
 * <br><li><b>setAudioPort</b> supports setting the audio port
 * <br><li><b>setCallProperty</b> supports setting existing call property values
 * <br><li><b>setModerator</b> supports setting a call moderator
 * <br><li><b>setParticipantProperty</b> supports setting a call participant's properties
 * <br><li><b>setParticipantVolume</b> supports setting a call participant's volume
 * <br><li><b>setPreferredEndpoint</b> supports setting the preferred or initial endpoint
 * <br><li><b>setVideoPort</b> supports setting the video port
 * <br><li><b>silenceParticipant</b> supports temporary muting or silencing a call participant
 * <br><li><b>thirdPartyCalling</b> supports making third party calls
 * <br><li><b>transferCall</b> supports transferring a call
 * <br><li><b>videoDeviceControl</b> supports controlling a video device
 * <br><li><b>voipCalling</b> supports making voice conversations or calls
 */
public interface Capability {
	/**
	 * Each value is the key passed to isCapabilitySupported. Changing a value changes the key
	 * every caller and provider must agree on, so keep the values in step with the list in the
	 * interface comment.
	 */
	public static final String CAPABILITY_ACCEPT_INCOMING_CALL = "acceptIncomingCall";
	public static final String CAPABILITY_ADD_PARTICIPANT = "addParticipant";
	public static final String CAPABILITY_ALTERNATE_CALL = "alternateCall";
	/**
	 * This key covers playing local and remote video combined.
	 */
	public static final String CAPABILITY_COMBINED_LOCAL_REMOTE_VIDEO = "combinedLocalRemoteVideo";
	public static final String CAPABILITY_CONFERENCE_CALL = "conferenceCall";
	public static final String CAPABILITY_CONNECT_INCOMING_CALL = "connectIncomingCall";
	public static final String CAPABILITY_DETECT_VOICE_ACTIVITY = "detectVoiceActivity";
	/**
	 * dtmfDigits covers Call.sendDtmfDigits (a string of digits). dtmfEvent covers
	 * Call.sendDtmfEvent (a single int event), so check them separately.
	 */
	public static final String CAPABILITY_DTMF_DIGITS = "dtmfDigits";
	public static final String CAPABILITY_DTMF_EVENT = "dtmfEvent";
	public static final String CAPABILITY_EXECUTE_COMMAND = "executeCommand";
	public static final String CAPABILITY_GET_CALL_PROPERTY = "getCallProperty";
	public static final String CAPABILITY_GET_ENDPOINTS = "getEndpoints";
	public static final String CAPABILITY_GET_PARTICIPANT_PROPERTY = "getParticipantProperty";
	public static final String CAPABILITY_GET_PARTICIPANT_VOLUME = "getParticipantVolume";
	public static final String CAPABILITY_INCOMING_CALL_TIMEOUT = "incomingCallTimeout";
	public static final String CAPABILITY_LEAVE_CALL = "leaveCall";
	public static final String CAPABILITY_LOCK_CALL = "lockCall";
	public static final String CAPABILITY_MERGE_CALLS = "mergeCalls";

	/**
	 * muteCall covers the whole call's audio. The three keys below cover a single participant, as
	 * a whole or per stream.
	 */
	public static final String CAPABILITY_MUTE_CALL = "muteCall";
	public static final String CAPABILITY_MUTE_PARTICIPANT = "muteParticipant";
	public static final String CAPABILITY_MUTE_PARTICIPANT_AUDIO = "muteParticipantAudio";
	public static final String CAPABILITY_MUTE_PARTICIPANT_VIDEO = "muteParticipantVideo";
	public static final String CAPABILITY_PAUSE_CALL = "pauseCall";
	public static final String CAPABILITY_PLAY_AUDIO_FILE = "playAudioFile";
	public static final String CAPABILITY_PLAY_VIDEO_FILE = "playVideoFile";
	/**
	 * recordAudioOnly and recordAudio are distinct keys. recordAudioOnly concerns
	 * CallRecordingOptions.setAudioOnly, while recordAudio concerns recording audio streams at
	 * all.
	 */
	public static final String CAPABILITY_RECORD_AUDIO_ONLY = "recordAudioOnly";
	public static final String CAPABILITY_RECORD_AUDIO = "recordAudio";
	public static final String CAPABILITY_RECORD_COMPRESS_LOCAL = "recordCompressLocal";
	public static final String CAPABILITY_RECORD_COMPRESS_SERVER = "recordCompressServer";
	public static final String CAPABILITY_RECORD_LOCAL = "recordLocal";
	public static final String CAPABILITY_RECORD_SERVER = "recordServer";
	/**
	 * "Allowed" means a server file name may be given. "Required" means one must be given, so a
	 * caller should check both before leaving the file name empty.
	 */
	public static final String CAPABILITY_RECORD_SERVER_FILENAME_ALLOWED = "recordServerFilenameAllowed";
	public static final String CAPABILITY_RECORD_SERVER_FILENAME_REQUIRED = "recordServerFilenameRequired";
	public static final String CAPABILITY_RECORD_VIDEO = "recordVideo";
	public static final String CAPABILITY_REDIRECT_INCOMING_CALL = "redirectIncomingCall";
	public static final String CAPABILITY_REJECT_INCOMING_CALL = "rejectIncomingCall";
	public static final String CAPABILITY_REMOVE_PARTICIPANT = "removeParticipant";
	/**
	 * This pairs with Participant.requestUnmute, which asks the moderator to lift a mute.
	 */
	public static final String CAPABILITY_REQUEST_PARTICIPANT_UNMUTE = "requestParticipantUnmute";
	public static final String CAPABILITY_REQUEST_PROVIDER_PROPERTIES = "requestProviderProperties";
	/**
	 * The endpoint keys saveEndpoints, getEndpoints and setPreferredEndpoint pair with the
	 * CallManager methods of the same names.
	 */
	public static final String CAPABILITY_SAVE_ENDPOINTS = "saveEndpoints";
	public static final String CAPABILITY_SET_AUDIO_PORT = "setAudioPort";
	public static final String CAPABILITY_SET_CALL_PROPERTY = "setCallProperty";
	public static final String CAPABILITY_SET_MODERATOR = "setModerator";
	public static final String CAPABILITY_SET_PARTICIPANT_PROPERTY = "setParticipantProperty";
	public static final String CAPABILITY_SET_PARTICIPANT_VOLUME = "setParticipantVolume";
	public static final String CAPABILITY_SET_PREFERRED_ENDPOINT = "setPreferredEndpoint";
	public static final String CAPABILITY_SET_VIDEO_PORT = "setVideoPort";
	/**
	 * silenceParticipant pairs with Participant.silence and is separate from the mute keys.
	 */
	public static final String CAPABILITY_SILENCE_PARTICIPANT = "silenceParticipant";
	public static final String CAPABILITY_THIRD_PARTY_CALLING = "thirdPartyCalling";
	public static final String CAPABILITY_TRANSFER_CALL = "transferCall";
	public static final String CAPABILITY_VIDEO_DEVICE_CONTROL = "videoDeviceControl";

	/**
	 * This has the same value as CAPABILITY_AUDIO_DEVICE_CONTROL, so a provider cannot tell the
	 * two apart and answers both the same way.
	 */
	public static final String CAPABILITY_VOIP_AUDIO_DEVICE_CONTROL = "audioDeviceControl";
	public static final String CAPABILITY_AUDIO_DEVICE_CONTROL = "audioDeviceControl";
	public static final String CAPABILITY_PHONE_DEVICE_CONTROL = "phoneDeviceControl";
	public static final String CAPABILITY_VOIP_CALLING = "voipCalling";
	/**
	 * The VOIP_ names below are aliases. Incoming call timeout, pause call and play file share
	 * their values with CAPABILITY_INCOMING_CALL_TIMEOUT, CAPABILITY_PAUSE_CALL and
	 * CAPABILITY_PLAY_AUDIO_FILE.
	 */
	public static final String CAPABILITY_VOIP_INCOMING_CALL_TIMEOUT = "incomingCallTimeout";
	public static final String CAPABILITY_VOIP_PAUSE_CALL = "pauseCall";
	public static final String CAPABILITY_VOIP_PLAY_FILE = "playAudioFile";
	/**
	 * "duration" and "pause" are short keys that are not in the interface comment's list. "pause"
	 * is a different key from "pauseCall", so checking one says nothing about the other.
	 */
	public static final String CAPABILITY_VOIP_PLAY_FILE_DURATION = "duration";
	public static final String CAPABILITY_VOIP_PLAY_FILE_PAUSE = "pause";

	/**
	 * Determine if a capability is supported.
	 * 
	 * @param capability -String identifying capability to be tested
	 *
	 * @return true If capability is supported <code>false</code> if it is not.
	 */
	boolean isCapabilitySupported(String capability);
}
