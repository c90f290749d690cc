package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.widgets.Canvas;

/**
 * A Call represents a telephony call among participants. Participants are added
 * to a call by Address and are represented on the call by Participant objects.
 * Whether a specific operation is available for a call can be checked with
 * isCapabilitySupported.
 */
public interface Call extends Capability {
	/**
	 * Add a listener for events related to this Call. When the listener is no longer
	 * being used, it should be removed by calling removeListener().
	 *
	 * @param listener - listener for events on this call
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void addListener(CallListener listener) throws TelephonyServiceException;

	/**
	 * Remove a listener that has been added for events on this Call. When the
	 * listener is no longer needed it should be removed using this method.
	 *
	 * @param listener - listener to remove from this call
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void removeListener(CallListener listener) throws TelephonyServiceException;

	/**
	 * Connect the call using the given call options.
	 *
	 * @param options - options for connecting the call
	 * @throws TelephonyServiceException
	 */
	void connectCall(CallOptions options) throws TelephonyServiceException;

	/**
	 * Connect the call using the given call properties.
	 *
	 * @param properties - properties for connecting the call
	 * @throws TelephonyServiceException
	 */
	void connectCall(Properties properties) throws TelephonyServiceException;

	/**
	 * Get the participant who initiated the call.
	 *
	 * @return The initiating Participant
	 */
	Participant getInitiator();

	/**
	 * Make a request to the provider to have a moderator assigned.
	 *
	 * @param moderatorId - Participant ID of the call moderator
	 * @throws TelephonyServiceException
	 */
	void addModerator(String moderatorId) throws TelephonyServiceException;

	/**
	 * Remove a moderator on a call.
	 *
	 * @param moderatorId - Participant ID of the moderator
	 * @throws TelephonyServiceException
	 */
	void removeModerator(String moderatorId) throws TelephonyServiceException;

	/**
	 * Get a list of moderators on a call.
	 *
	 * @return List of moderators
	 */
	List getModerators();

	/**
	 * Get the participant with the given id on this call.
	 *
	 * @param participantId - Participant ID
	 * @return The Participant
	 * @throws TelephonyServiceException
	 */
	Participant getParticipant(String participantId) throws TelephonyServiceException;

	/**
	 * Add a list of participants to an active call.
	 *
	 * @param participants - List of participants to add
	 * @throws TelephonyServiceException
	 */
	void addParticipants(List participants) throws TelephonyServiceException;

	/**
	 * Add one participant to an active call.
	 *
	 * @param participant - Address of the participant
	 * @throws TelephonyServiceException
	 */
	void addParticipant(Address participant) throws TelephonyServiceException;

	/**
	 * Remove a set of participants from the call.
	 *
	 * @param participants - List of participants to be removed
	 * @throws TelephonyServiceException
	 */
	void removeParticipants(List participants) throws TelephonyServiceException;

	/**
	 * Remove one participant from an active call.
	 *
	 * @param participantId - String Participant ID
	 * @throws TelephonyServiceException
	 */
	void removeParticipant(String participantId) throws TelephonyServiceException;

	/**
	 * Get the participants currently on a call.
	 *
	 * @return A List of Participants
	 * @throws TelephonyServiceException if there a problem getting the Participants
	 */
	List getParticipants() throws TelephonyServiceException;

	/**
	 * Get the number of participants who have been invited but
	 * who may or may not have responded to the invitation.
	 *
	 * @return The int number of invites
	 * @throws TelephonyServiceException if there a problem getting the invites
	 */
	int getParticipantInvitedCount() throws TelephonyServiceException;

	/**
	 * Get the unique id of this call.
	 *
	 * @return The call id
	 */
	String getId();

	/**
	 * Method to test whether the call is an active call.
	 *
	 * @return true if the call is active
	 */
	boolean isActive();

	/**
	 * Method to test whether a call has ended. To reuse, a new
	 * call must be started.
	 *
	 * @return true if the call has ended
	 */
	boolean isEnded();

	/**
	 * Method to get the date at which a call has been started.
	 *
	 * @return The Date of the starting of the call
	 */
	Date getStartTime();

	/**
	 * Method to get the date at which a call has ended.
	 *
	 * @return The Date of the end of the call
	 */
	Date getEndTime();

	/**
	 * Get the duration of a call.
	 *
	 * @return The duration of the call
	 */
	long getDuration();

	/**
	 * Method to get the provider specific data associated with a call.
	 *
	 * @return Object representing the data associated with the call.
	 */
	Object getProviderData();

	/**
	 * Get the status of this call.
	 *
	 * @return CallStatus The status of the Call
	 */
	CallStatus getStatus();

	/**
	 * Get the status of video on this call.
	 *
	 * @return CallStatus  The status of the Call's video
	 */
	CallStatus getVideoStatus();

	/**
	 * Method to set information about a Call. Property
	 * values can be accessed using the getProperties method.
	 *
	 * @param name - name of the property
	 * @param value - value of the property
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void setProperty(String name, String value) throws TelephonyServiceException;

	/**
	 * Get the properties of this call.
	 *
	 * @return Properties of the call
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	Properties getProperties() throws TelephonyServiceException;

	/**
	 * Send a string of DTMF digits on the call.
	 *
	 * @param digits to signal the provider to generate
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void sendDtmfDigits(String digits) throws TelephonyServiceException;

	/**
	 * Send a single DTMF event on the call.
	 *
	 * @param dtmfDigit - the DTMF event
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void sendDtmfEvent(int dtmfDigit) throws TelephonyServiceException;

	/**
	 * Set a participant related property on the call.
	 */
	void setParticipantProperty(String participantAddress, String value) throws TelephonyServiceException;

	/**
	 * Method to lock a call.
	 */
	void lockCall() throws TelephonyServiceException;

	/**
	 * Method to unlock a locked call.
	 */
	void unlockCall() throws TelephonyServiceException;

	/**
	 * Get the audio media player for this call.
	 *
	 * @return MediaPlayer for a call
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	MediaPlayer getAudioPlayer() throws TelephonyServiceException;

	/**
	 * Mute (turn off) the audio stream for a call to a provider
	 *
	 * @throws TelephonyServiceException for an error on the provider
	 */
	void muteCall() throws TelephonyServiceException;

	/**
	 * Unmute (turn on) the audio stream for a call to a provider
	 *
	 * @throws TelephonyServiceException for an error on the provider
	 */
	void unmuteCall() throws TelephonyServiceException;

	/**
	 * Pause an existing call.
	 *
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void pauseCall() throws TelephonyServiceException;

	/**
	 * Resume a paused call.
	 *
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void resumeCall() throws TelephonyServiceException;

	/**
	 * Leave the call.
	 *
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void leaveCall() throws TelephonyServiceException;

	/**
	 * End an existing call.
	 *
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void endCall() throws TelephonyServiceException;

	/**
	 * Merge one call with another call.
	 *
	 * @param call - the call to be merged in
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void mergeCalls(Call call) throws TelephonyServiceException;

	/**
	 * Transfer a call to another address. How the service interprets
	 * this address depends on the provider and implementation.
	 *
	 * @param targetUserId - Address to receive the transferred call
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void transferCall(Address targetUserId) throws TelephonyServiceException;

	/**
	 * Start the local and remote video of the call.
	 *
	 * @param localVideoAwtCanvas canvas to display the local video
	 * @param remoteVideoAwtCanvas canvas to display the remote video
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void startVideo(Canvas localVideoAwtCanvas, Canvas remoteVideoAwtCanvas) throws TelephonyServiceException;

	/**
	 * Start the local video of the call.
	 *
	 * @param localAwtCanvas canvas to display the local video
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void startLocalVideo(Canvas localAwtCanvas) throws TelephonyServiceException;

	/**
	 * Start the remote video of the call.
	 *
	 * @param remoteAwtCanvas canvas to display the remote video
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void startRemoteVideo(Canvas remoteAwtCanvas) throws TelephonyServiceException;

	/**
	 * Stop the local and remote video of the call.
	 *
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void stopVideo() throws TelephonyServiceException;

	/**
	 * Stop the local video of the call.
	 *
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void stopLocalVideo() throws TelephonyServiceException;

	/**
	 * Stop the remote video of the call.
	 *
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	void stopRemoteVideo() throws TelephonyServiceException;

	/**
	 * Get the video media player for this call.
	 *
	 * @return MediaPlayer for a call
	 * @throws TelephonyServiceException If the service is unavailable
	 */
	MediaPlayer getVideoPlayer() throws TelephonyServiceException;


	/**
	 * Method to get the options that were used to connect up the call.
	 *
	 * @return CallOptions for the call
	 */
	CallOptions getCallOptions();

	/**
	 * Method to return whether the specified capability is supported.
	 *
	 * @param feature Call capability to test
	 * @return true if capability is supported, or <code>false</code> if it is not
	 */
	boolean isCapabilitySupported(String feature);


	/**
	 * Method to find whether a call is currently locked. Once
	 * locked, additional persons cannot freely join the call.
	 *
	 * @return true If call is locked, <code>false</code> if it is not.
	 */
	boolean isLocked();

	/**
	 * Determine if the call is a video call.
	 *
	 * @return Whether the call is a video call
	 */
	boolean isVideoCall();

	/**
	 * Determine if the call is a voice call.
	 *
	 * @return Whether the call is a voice call
	 */
	boolean isVoipCall();

	/**
	 * Determine if the call is a third-party call.
	 *
	 * @return Whether the call is a third-party call
	 */
	boolean isThirdPartyCall();

	/**
	 * Determine if the call is paused.
	 *
	 * @return true If call is paused, <code>false</code> if it is not.
	 */
	boolean isPaused();

	/**
	 * Method to find whether audio of the local participant has been muted
	 *
	 * @return true If local participant is muted, <code>false</code> if it is not.
	 */
	boolean isMuted();

	/**
	 * Determines whether the call is currently being recorded
	 */
	boolean isRecording();

	/**
	 * Execute a provider specific command on this call.
	 *
	 * @param command The command to execute
	 * @param data The data for the command
	 * @return The result of the command
	 * @throws TelephonyServiceException if there a problem executing the command
	 */
	Object executeCommand(String command, Object data)
			throws TelephonyServiceException;

	/**
	 * Start recording the call.
	 *
	 * @param recordingOptions - options for the recording
	 */
	void startRecording(CallRecordingOptions recordingOptions) throws TelephonyServiceException;

	/**
	 * Stop recording the call.
	 *
	 * @throws TelephonyServiceException
	 */
	void stopRecording() throws TelephonyServiceException;

    /**
     * Shows or hides the provider's video canvas when video is drawn by a remote (virtual
     * desktop) client, as when the meeting window is restored or minimized.
     */
    public void showHideVideoCanvasCitrix(boolean show) throws TelephonyServiceException;
}
