package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.Properties;

/**
 * Participant represents a participant on a call. Existing
 * participants can be silenced, muted or have their properties changed,
 * depending on the capabilities supported by the provider.
 */
public interface Participant extends Capability {
	/**
	 * Get the unique identifier of this Participant.
	 *
	 * @return String
	 */
	String getId();
	/**
	 * Returns a string representing the address URI of this Participant.
	 *
	 * @return String representing the address.
	 */
	String getAddressUri();

	/**
	 * Get the unique identifier of the call on which this Participant is participating. The id
	 * matches that of the Call.
	 *
	 * @returns String
	 **/
	String getCallId();

	/**
	 * Get the display name for the Participant.
	 *
	 * @returns String
	 **/
	String getDisplayName();

        /**
         * Add, change or remove Participant properties.
         *
         * @param property -property whose value is to be changed
         * @param value -String value to be added or changed
         *
         * @throws TelephonyServiceException
         */
        void setProperty(String property, String value) throws TelephonyServiceException;

	/**
	 * Get the properties associated with a Participant.
	 *
	 * @return Properties
	 */
	Properties getProperties();

	/**
	 * Get the provider data associated with a Participant.
	 *
	 * @return Object representing the participant data.
	 */
	Object getProviderData();

	/**
	 * Get the status for a Participant.
	 */
	ParticipantStatus getStatus();

	/**
	 * Get the video status for a Participant.
	 *
	 * @returns Status for the participant's Video
	 */
	ParticipantStatus getVideoStatus();

	/**
	 * Get the volume of a participant.
	 *
	 * @returns Volume as a double
	 */
	double getVolume() throws TelephonyServiceException;

	/**
	 * Get whether the participant is a moderator for a conversation.
	 *
	 * @returns boolean <code>true</code> if this is a moderator
	 **/
	boolean isModerator();

	/**
	 * Get whether a participant has been muted.
	 *
	 * @returns boolean <code>true</code> if muted
	 **/
	boolean isMuted();

	/**
	 * Get whether a participant has been muted by the moderator.
	 *
	 * @returns boolean <code>true</code> if muted by the moderator
	 **/
	boolean isMutedByModerator();

	/**
	 * Determine if the audio stream of the participant has been muted.
	 *
	 * @returns True if the participant's audio stream has been muted
	 */
	boolean isAudioMuted();

	/**
	 * Determine if the audio stream of a participant has been muted by a moderator.
	 *
	 * @returns True if the participant's audio stream has been muted by a moderator
	 */
	boolean isAudioMutedByModerator();

	/**
	 * Determine if the video stream of a participant has been muted.
	 *
	 * @returns True if the participant's video stream has been muted
	 */
	boolean isVideoMuted();

	/**
	 * Determine if the video stream of a participant has been muted by a moderator.
	 *
	 * @returns True if the participant's video stream has been muted by a moderator
	 */
	boolean isVideoMutedByModerator();

	/**
	 * Method to query if a call participant is talking.
	 *
	 * @return boolean true If the participant is talking
	 */
	boolean isTalking();

	/**
	 * Get whether the participant is visible.
	 *
	 * @returns boolean <code>true</code> if the participant is visible
	 **/
	boolean isVisible();

	/**
	 * Get whether the participant has been paused.
	 */
	boolean isPaused();

	/**
	 * Execute a provider specific command for this Participant.
	 * 
	 * @param command - the command to execute
	 * @param param - arguments needed to perform the command
	 * @return The result of the command
	 * @throws TelephonyServiceException
	 */
	Object executeCommand(String command, Object param)
			throws TelephonyServiceException;

	/**
	 * Silence a conversation participant.
	 *
	 * @throws TelephonyServiceException
	 */
	void silence() throws TelephonyServiceException;

	/**
	 * Mute a conversation participant.
	 *
	 * @throws TelephonyServiceException
	 */
	void mute() throws TelephonyServiceException;

	/**
	 * Mute the audio stream of a conversation participant.
	 *
	 * @throws TelephonyServiceException
	 */
	void muteAudio() throws TelephonyServiceException;

	/**
	 * Mute the video stream of a conversation participant.
	 *
	 * @throws TelephonyServiceException
	 */
	void muteVideo() throws TelephonyServiceException;

	/**
	 * Set the volume of a participant.
	 * 
	 * @param volume -double volume value
	 * @throws TelephonyServiceException
	 */
	void setVolume(double volume) throws TelephonyServiceException;

	/**
	 * Unmute a conversation participant.
	 *
	 * @throws TelephonyServiceException
	 */
	void unmute() throws TelephonyServiceException;

	/**
	 * Request an unmute for a participant.
	 *
	 * @throws TelephonyServiceException
	 */
	void requestUnmute() throws TelephonyServiceException;

	/**
	 * Unmute the audio stream for a conversation participant.
	 *
	 * @throws TelephonyServiceException
	 */
	void unmuteAudio() throws TelephonyServiceException;

	/**
	 * Unmute the video stream for a conversation participant.
	 *
	 * @throws TelephonyServiceException
	 */
	void unmuteVideo() throws TelephonyServiceException;

	/**
	 * Determine if a capability is supported for this Participant.
	 *
	 * @param capability - String identifying capability to be tested
	 * @return Whether the capability is supported
	 */
	boolean isCapabilitySupported(String capability);

    /**
     * True while the participant is in the call or on the way in (connected, connecting, added,
     * invited, ringing).
     */
    public boolean isActive();
}
