/*
 * Describes a call-related telephony event as an interface. String constants name the event types
 * for the call itself, for incoming calls, for participants and for providers. Get/set pairs carry
 * the call id, participant id, address URI, the audio-only and video-only flags and a reason.
 * Through TelephonyEvent it also inherits the event type, details and provider data accessors, and
 * it is Serializable, so every field an implementation holds must be serializable for the event to
 * be written out.
 */
package com.ibm.collaboration.realtime.telephony.event;

/**
 * Extending TelephonyEvent makes its EVENT_* constants, such as EVENT_SERVICE_INITIALIZED,
 * reachable through CallEvent as well.
 */
public interface CallEvent
        extends TelephonyEvent
{

    // Common call event types.
    public static final String EVENT_CALL_STARTING = "callStarting";
    /**
     * Each event type is a plain string, so two constants with one value name the same type; the
     * call-level values in this group are all distinct from one another.
     */
    public static final String EVENT_CALL_STARTED = "callStarted";
    public static final String EVENT_CALL_READY = "callReady";
    public static final String EVENT_CALL_PROPERTIES = "callProperties";
    public static final String EVENT_CALL_PROPERTY_CHANGE = "callPropertyChange";
    public static final String EVENT_CALL_PAUSED = "callPaused";
    public static final String EVENT_CALL_RESUMED = "callResumed";
    public static final String EVENT_CALL_MUTED = "callMuted";
    public static final String EVENT_CALL_UNMUTED = "callUnmuted";
    public static final String EVENT_CALL_TRANSFERRED = "callTransferred";
    public static final String EVENT_CALL_LOCKED = "callLocked";
    public static final String EVENT_CALL_UNLOCKED = "callUnlocked";
    public static final String EVENT_CALL_BEGIN_VIDEO = "callBeginVideo";
    public static final String EVENT_CALL_END_VIDEO = "callEndVideo";
    public static final String EVENT_CALL_BEGIN_RECORDING = "callBeginRecording";
    public static final String EVENT_CALL_END_RECORDING = "callEndRecording";
    public static final String EVENT_CALL_REQUEST_VIDEO = "callRequestVideo";
    public static final String EVENT_CALL_ENDING = "callEnding";
    public static final String EVENT_CALL_TERMINATED = "callTerminated";
    /**
     * The value is callHistory, which is shorter than the constant's name, so code matching on the
     * string must use this exact value.
     */
    public static final String EVENT_CALL_HISTORY_UPDATE = "callHistory";

    public static final String EVENT_INCOMING_CALL = "incomingCall";
    public static final String EVENT_INCOMING_CALL_ACCEPTED = "incomingCallAccepted";
    public static final String EVENT_INCOMING_CALL_REDIRECTED = "incomingCallRedirected";
    /**
     * The value reads incomingCallStale, which differs from the constant name; events and
     * listeners agree only through the string value.
     */
    public static final String EVENT_INCOMING_CALL_INVALID = "incomingCallStale";

    public static final String EVENT_PARTICIPANT_ADDED = "participantAdded";
    public static final String EVENT_PARTICIPANT_CONNECTING = "participantConnecting";
    public static final String EVENT_PARTICIPANT_CONNECTED = "participantConnected";
    public static final String EVENT_PARTICIPANT_BUSY = "participantBusy";
    public static final String EVENT_PARTICIPANT_RINGING = "participantRinging";
    public static final String EVENT_PARTICIPANT_NO_ANSWER = "participantNoAnswer";
    public static final String EVENT_PARTICIPANT_DISCONNECTED = "participantDisconnected";

    /**
     * These types cover invitations with their five outcomes, mute state, moderator actions,
     * talking, service errors, property changes and visibility for one participant.
     */
    public static final String EVENT_PARTICIPANT_REMOVED = "participantRemoved";
    public static final String EVENT_PARTICIPANT_PAUSED = "participantPaused";
    public static final String EVENT_PARTICIPANT_RESUMED = "participantResumed";
    public static final String EVENT_PARTICIPANT_INVITED = "participantInvited";
    public static final String EVENT_PARTICIPANT_INVITE_ACCEPTED = "participantInviteAccepted";
    public static final String EVENT_PARTICIPANT_INVITE_DECLINED = "participantInviteDeclined";
    public static final String EVENT_PARTICIPANT_INVITE_CANCELLED = "participantInviteCancelled";
    public static final String EVENT_PARTICIPANT_INVITE_ERROR = "participantInviteError";
    public static final String EVENT_PARTICIPANT_INVITE_NO_RESPONSE = "participantInviteNoResponse";
    public static final String EVENT_PARTICIPANT_MUTED = "participantMuted";
    public static final String EVENT_PARTICIPANT_UNMUTED = "participantUnmuted";
    /**
     * Moderator mutes are separate types from participantMuted and participantUnmuted, so a
     * listener that handles only those two does not see a mute done by a moderator.
     */
    public static final String EVENT_PARTICIPANT_MUTED_BY_MODERATOR = "participantMutedByModerator";
    public static final String EVENT_PARTICIPANT_UNMUTED_BY_MODERATOR = "participantUnmutedByModerator";
    public static final String EVENT_PARTICIPANT_MODERATOR_ADDED = "participantModeratorAdded";
    public static final String EVENT_PARTICIPANT_MODERATOR_REMOVED = "participantModeratorRemoved";
    public static final String EVENT_PARTICIPANT_BEGIN_TALKING = "participantBeginTalking";
    public static final String EVENT_PARTICIPANT_END_TALKING = "participantEndTalking";
    /**
     * Its value participantServiceError differs from TelephonyEvent's EVENT_SERVICE_ERROR value
     * callServiceError, so the two are distinct types.
     */
    public static final String EVENT_PARTICIPANT_SERVICE_ERROR = "participantServiceError";
    public static final String EVENT_PARTICIPANT_PROPERTY_CHANGE = "participantPropertyChange";
    public static final String EVENT_PARTICIPANT_DISPLAYED = "participantDisplayed";
    public static final String EVENT_PARTICIPANT_HIDDEN = "participantHidden";

    // Provider specific event infrastructure.
    public static final String EVENT_PROVIDER_DATA_CHANGE = "providerPropertyChange";
    public static final String EVENT_PROVIDER_ENDPOINT_CHANGE = "providerEndpointChange";
    /**
     * Holds the same string, providerPropertyChange, as EVENT_PROVIDER_DATA_CHANGE, so an event of
     * either type has an equal event type and matches both constants.
     */
    public static final String EVENT_PROVIDER_PROPERTY_CHANGE = "providerPropertyChange";
    public static final String EVENT_PROVIDER_PROPERTIES = "providerProperties";

    public String getCallId();

    public void setCallId( String ccid );

    public String getParticipantId();

    public void setParticipantId( String participantId );

    public String getAddressUri();

    public void setAddressUri( String uri );

    /**
     * isAudioOnly and isVideoOnly are two independent flags; nothing in this interface keeps them
     * from both being true or both being false.
     */
    public boolean isAudioOnly();

    public void setIsAudioOnly( boolean audioOnly );

    public boolean isVideoOnly();

    public void setIsVideoOnly( boolean videoOnly );

    /**
     * Free-form reason text; ServiceEvent declares REASON_UNAVAILABLE_LOGOUT as one named value,
     * and ParticipantDisconnectedEvent uses it for why a participant was disconnected.
     */
    public String getReason();

    public void setReason( String reason );

}
