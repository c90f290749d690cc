package com.ibm.collaboration.realtime.telephony;

/**
 *
 * This interface allows checking of the telephony capabilities of a call
 * or service provider object.
 * <P>
 * This interface is tied in with the CallManager capabilities API.
 * <BR>
 * Conferencing (events with three or more people involved) is not supported by some
 * service providers. If a conferencing method is called on a service provider that does not
 * support it, the call is generally treated as a regular voice call, and the
 * {@link CallOptions}.isConferenceCall() property might not change the environment.
 * @see CapabilityManager
 */
public interface Capability {

  /**
   * Add participant to a multiparty conference.
   */
  public final static String CAPABILITY_ADD_PARTICIPANT = "addParticipant";
  /**
   * Add participant to a multiparty conference if it is supported only for moderator.
   */
  public final static String CAPABILITY_ADD_PARTICIPANT_MODERATOR_ONLY = "addParticipantModeratorOnly";
  /**
   * Alternate a consult call.
   */
  public final static String CAPABILITY_ALTERNATE_CALL = "alternateCall";
  /**
   * Answer incoming calls.
   */
  public final static String CAPABILITY_ACCEPT_INCOMING_CALL = "acceptIncomingCall";
  /**
   * Connect incoming calls with hints.
   */
  public final static String CAPABILITY_CONNECT_INCOMING_CALL = "connectIncomingCall";
  /**
   * Disconnect the all parties in the call.
   */
  public final static String CAPABILITY_DISCONNECT_CALL = "disconnectCall";
  /**
   * Timeout for an endpoint that rings without being answered.
   */
  public final static String CAPABILITY_ENDPOINT_RING_NO_ANSWER_TIMEOUT = "endpointRingNoAnswerTimeout";
  /**
   * Execute provider-specific commands on the call.
   */
  public final static String CAPABILITY_EXECUTE_COMMAND = "executeCommand";
  /**
   * Redirect an incoming call.
   */
  public final static String CAPABILITY_REDIRECT_INCOMING_CALL = "redirectIncomingCall";
  /**
   * Get properties, on the call object.
   * This follows the Call.getProperty() model.
   */
  public final static String CAPABILITY_GET_CALL_PROPERTY = "getCallProperty";
  /**
   * Get the list of endpoints.
   */
  public final static String CAPABILITY_GET_ENDPOINTS = "getEndpoints";
  /**
   * Get properties of a participant.
   */
  public final static String CAPABILITY_GET_PARTICIPANT_PROPERTY = "getParticipantProperty";
  /**
   * Retrieve the audio volume setting for the specified participant.
   */
  public final static String CAPABILITY_GET_PARTICIPANT_VOLUME = "getParticipantVolume";
  /**
   * Timeout for an incoming call that is not answered.
   */
  public final static String CAPABILITY_INCOMING_CALL_TIMEOUT = "incomingCallTimeout";
  /**
   * drop the caller out of the conference or sharing session without
   * disconnecting all parties.
   */
  public final static String CAPABILITY_LEAVE_CALL = "leaveCall";
  /**
   * lock the conference so no new parties can be added. do not allow new audio pickup or video views.
   */
  public final static String CAPABILITY_LOCK_CALL = "lockCall";
  /**
   * Merge two calls.
   */
  public final static String CAPABILITY_MERGE_CALLS = "mergeCalls";
  /**
   * Stop new audio pickup. Provider supports transition to an onhook state. Variable for local audio bridging Video mute state is separately retrievable by looking at the video status item for the call.
   */
  public final static String CAPABILITY_MUTE_CALL = "muteCall";
  /**
   * silence a single participant from a multiparty conference.
   * Participants can raise hand and tell mute themselves.
   */
  public final static String CAPABILITY_MUTE_PARTICIPANT = "muteParticipant";
  /**
   * silence a single participant's AUDIO from a multiparty conference.
   * Participants can raise hand and unsilence themselves.
   */
  public final static String CAPABILITY_MUTE_PARTICIPANT_AUDIO = "muteParticipantAudio";
  /**
   * Stop new video pickup, and show video identifier or test
   */
  public final static String CAPABILITY_MUTE_PARTICIPANT_VIDEO = "muteParticipantVideo";
  /**
   * Try to notify the host switch that no audio shall flow in either direction.
   * Look at music on hold (MOH) and meet me services.
   */
  public final static String CAPABILITY_PAUSE_CALL = "pauseCall";
  /**
   * Submit audio or video files to the control unit host for sending or recording.
   */
  public final static String CAPABILITY_PLAY_AUDIO_FILE = "playAudioFile";
  /**
   * Video counterpart of CAPABILITY_PLAY_AUDIO_FILE, covered by the same comment above it. It is a
   * separate key so that audio and video file submission can be reported independently.
   */
  public final static String CAPABILITY_PLAY_VIDEO_FILE = "playVideoFile";
  /**
   * Record audio or video to a local file or the control unit host.
   */
  public final static String CAPABILITY_RECORD_AUDIO = "recordAudio";

  /**
   * Ask a participant to unmute.
   */
  public final static String CAPABILITY_REQUEST_PARTICIPANT_UNMUTE = "requestParticipantUnmute";
  /**
   * Provider specific properties.
   */
  public final static String CAPABILITY_REQUEST_PROVIDER_PROPERTIES = "requestProviderProperties";
  /**
   * Store the current set of active endpoints to use for new calls if they are remembered.
   * This method can be used to save the device endpoint for audio, chat, and video.
   */
  public final static String CAPABILITY_SAVE_ENDPOINTS = "saveEndpoints";
  /**
   * Set properties on the call object.
   * This follows the Call.setProperty() model.
   */
  public final static String CAPABILITY_SET_CALL_PROPERTY = "setCallProperty";
  /**
   * This capability is currently tied to addModerator.
   */
  public final static String CAPABILITY_SET_MODERATOR = "setModerator";
  /**
   * Set participant property
   */
  public final static String CAPABILITY_SET_PARTICIPANT_PROPERTY = "setParticipantProperty";
  /**
   * Adjust the audio volume setting for the specified participant.
   */
  public final static String CAPABILITY_SET_PARTICIPANT_VOLUME = "setParticipantVolume";
  /**
   * Specify a preferred endpoint.
   */
  public final static String CAPABILITY_SET_PREFERRED_ENDPOINT = "setPreferredEndpoint";
  /**
   * Play no audio from the host switch or any console.
   */
  public final static String CAPABILITY_SILENCE_PARTICIPANT = "silenceParticipant";
  /**
   * Support user of SIP URI dialing.
   */
  public final static String CAPABILITY_SIP_URI = "sipUri";
  /**
   * Support for telephone calls.
   */
  public final static String CAPABILITY_TELEPHONY = "telephony";
  /**
   * Transfer calls across sessions.
   */
  public final static String CAPABILITY_TRANSFER_CALL = "transferCall";
  /**
   * Transfer the call to another device.
   */
  public final static String CAPABILITY_TRANSFER_TO_DEVICE = "transferToDevice";
  /**
   * Support H.323 multimedia collaboration and meetings.
   */
  public final static String CAPABILITY_H323 = "capability_h323";
  /**
   * Each capability is identified only by its string value, so every constant in this interface
   * needs a value that no other constant uses. If two constants shared a value,
   * isCapabilitySupported could not tell those capabilities apart.
   */
  public final static String CAPABILITY_AUDIO = "audio";
  /**
   * Deprecated. It is still declared so that code using it keeps compiling, and the annotation
   * makes the compiler warn at each use.
   */
  @Deprecated
  public final static String CAPABILITY_AUDIO_DEVICE_CONTROL = "audioDeviceControl";
  /**
   * Check this before choosing how to display video. Call.startLocalVideo puts the local pickup
   * and the remote video on one canvas, while startVideo and startRemoteVideo use separate
   * canvases.
   */
  public final static String CAPABILITY_COMBINED_LOCAL_REMOTE_VIDEO = "combinedLocalRemoteVideo";
  /**
   * Conferencing is not supported by some providers. On such providers, conferencing methods fall
   * back to a plain voice call, addParticipant is ignored, and removeParticipant ends the call.
   * Check this key before relying on multiparty behaviour.
   */
  public final static String CAPABILITY_CONFERENCE_CALL = "conferenceCall";
  /**
   * Deprecated. It is still declared so that code using it keeps compiling, and the annotation
   * makes the compiler warn at each use.
   */
  @Deprecated
  public final static String CAPABILITY_DETECT_VOICE_ACTIVITY = "detectVoiceActivity";
  /**
   * DTMF Digits. Activate other dial tones from a conference call.
   */
  public final static String CAPABILITY_DTMF_DIGITS = "dtmfDigits";
  /**
   * DTMF event. Activate other dial tones from a conference call.
   */
  public final static String CAPABILITY_DTMF_EVENT = "dtmfEvent";
  /**
   * Deprecated. It is still declared so that code using it keeps compiling, and the annotation
   * makes the compiler warn at each use.
   */
  @Deprecated
  public final static String CAPABILITY_PHONE_DEVICE_CONTROL = "phoneDeviceControl";
  /**
   * These recording keys refine CAPABILITY_RECORD_AUDIO: local or server target, compression,
   * streaming, audio-only or video. Check the relevant ones before building CallRecordingOptions
   * for Call.startRecording.
   */
  public final static String CAPABILITY_RECORD_AUDIO_ONLY = "recordAudioOnly";
  /**
   * Compression is reported separately for local and server recording, so support for one says
   * nothing about the other.
   */
  public final static String CAPABILITY_RECORD_COMPRESS_LOCAL = "recordCompressLocal";
  /**
   * Server-side counterpart of CAPABILITY_RECORD_COMPRESS_LOCAL; query it on its own.
   */
  public final static String CAPABILITY_RECORD_COMPRESS_SERVER = "recordCompressServer";
  /**
   * Local and server recording are independent keys, and a provider may report either, both or
   * neither.
   */
  public final static String CAPABILITY_RECORD_LOCAL = "recordLocal";
  /**
   * Local stream recording is its own key, distinct from CAPABILITY_RECORD_LOCAL.
   */
  public final static String CAPABILITY_RECORD_LOCAL_STREAM = "recordLocalStream";;
  /**
   * Server-side counterpart of CAPABILITY_RECORD_LOCAL.
   */
  public final static String CAPABILITY_RECORD_SERVER = "recordServer";
  /**
   * Two separate keys cover server file names: this one says a name may be supplied, and the next
   * says one must be. Check both before deciding whether a recording needs a file name.
   */
  public final static String CAPABILITY_RECORD_SERVER_FILENAME_ALLOWED = "recordServerFilenameAllowed";
  /**
   * When this is supported, a server recording is expected to carry a file name. Read it together
   * with CAPABILITY_RECORD_SERVER_FILENAME_ALLOWED.
   */
  public final static String CAPABILITY_RECORD_SERVER_FILENAME_REQUIRED = "recordServerFilenameRequired";
  /**
   * Video recording is reported apart from CAPABILITY_RECORD_AUDIO, so a provider can record audio
   * without supporting video.
   */
  public final static String CAPABILITY_RECORD_VIDEO = "recordVideo";
  /**
   * Like many keys here, the value matches the name of the Call method it guards, here
   * Call.rejectIncomingCall. Not every key follows this pattern: recording is "recordAudio", while
   * the method is startRecording.
   */
  public final static String CAPABILITY_REJECT_INCOMING_CALL = "rejectIncomingCall";
  /**
   * Remove participant from a conference.
   */
  public final static String CAPABILITY_REMOVE_PARTICIPANT = "removeParticipant";
  /**
   * Audio and video ports have separate keys, so a provider can allow setting one without the
   * other.
   */
  public final static String CAPABILITY_SET_AUDIO_PORT = "setAudioPort";
  /**
   * Video counterpart of CAPABILITY_SET_AUDIO_PORT; query it on its own.
   */
  public final static String CAPABILITY_SET_VIDEO_PORT = "setVideoPort";
  /**
   * Tells whether video is supported at all. Call.canStartVideo separately tells whether a
   * particular call can switch to video through startVideo.
   */
  public final static String CAPABILITY_VIDEO = "video";
  /**
   * Deprecated. It is still declared so that code using it keeps compiling, and the annotation
   * makes the compiler warn at each use.
   */
  @Deprecated
  public final static String CAPABILITY_VIDEO_DEVICE_CONTROL = "videoDeviceControl";
  /**
   * For a Provider; query whether it supports executing inviteOthers in paused state.
   * Send new participants to the control unit host server, timeslot-joining them to the paused call.
   */
  public final static String CAPABILITY_INVITE_OTHERS_IN_PAUSED_CALL = "inviteOthersInPausedCall";
  
  /**
   * Capability to consult before answering an incoming call
   */
  public final static String CAPABILITY_CAN_CONSULT = "canConsult";
  
  /**
   * Capability to allow an incoming call to be answered by an idle user
   */
  public final static String CAPABILITY_ANSWER_CALL = "answerCall";

  /**
   * Whether the provider is the default provider.
   */
  public final static String CAPABILITY_DEFAULT_PROVIDER = "defaultProvider";

  /**
   * Determines if the call service supports the requested capability.
   *
   * @return true if the requested capability is supported
   */
  public boolean isCapabilitySupported(String capability);

}
