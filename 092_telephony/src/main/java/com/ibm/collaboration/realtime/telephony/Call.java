package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.widgets.Canvas;

/**
 * This interface defines the methods that can be called on a call object,
 * for example, to add parties to a call, receive call events, or start and
 * stop recording. Individual providers may not support all of these methods.
 * This interface is tied in with the capabilities API defined in {@link CapabilityManager}.
 * <p>
 * Conferencing (that is, calls with three or more people involved) is not supported on some
 * service providers. If a conferencing method is called on a service provider that does not
 * support it, the call is generally treated as a regular voice call.
 * The {@link CallOptions}.isConferenceCall() property may or may not switch the call into conferencing mode.
 * <p>
 * See {@link CapabilityManager} for more information.
 *
 */
public interface Call extends Capability {

  /**
   * The property active is set to true when this call object contains
   * unprocessed events. Set to true when acceptIncomingCall(),
   * connectCall(), and disconnectCall() are called.
   */
  public final static String PROPERTY_ACTIVE = "active";
  /**
   * The property audioCall is set to true when this call object is an audio call
   */
  public final static String PROPERTY_AUDIO_CALL = "audioCall";
  /**
   * The property connected is set to true when the call is in CallStatus.CONNECTED state.
   */
  public final static String PROPERTY_CONNECTED = "connected";
  /**
   * The property ended is set to true when the call has ended and this call object is no
   * longer usable.
   */
  public final static String PROPERTY_ENDED = "ended";
  /**
   * The property endpoint is set to the endpoint descriptor object that represents the current
   * call endpoint from sources such as provider data, or hint.
   */
  public final static String PROPERTY_ENDPOINT = "endpoint";
  /**
   * The property eventPending is set to true when this call object contains unprocessed events.
   */
  public final static String PROPERTY_EVENT_PENDING = "eventPending";
  /**
   * The property locked is set to true when the call has been locked. This property does not change when
   * the local user has locked or unlocked the call; remote participants may have locked
   * or unlocked the call and generated a call event, so applications should listen for call events.
   * See {@link CallListener#eventReceived(Call,CallEvent)}.
   * <BR>
   * Check this property to see if the call has been locked. You can then issue unlockCall() to unlock the call.
   */
  public final static String PROPERTY_LOCKED = "locked";
  /**
   * The property muted is set to true when this call object has been muted.
   * <BR>
   * You can find out if the call has been muted from this property, and you can then
   * issue unmuteCall() to unmute the call.
   */
  public final static String PROPERTY_MUTED = "muted";
  /**
   * The property paused is set to true when the call object has been paused.
   * <BR>
   * Paused is set by a call to pauseCall() and is also set automatically when
   * the call object is on hold. You can use this property to restart
   * the call object using resumeCall().
   */
  public final static String PROPERTY_PAUSED = "paused";
  /**
   * The property recording is set to true when the call object has been recorded.
   * <BR>
   * You can find out if the call object has been recorded from this property, and
   * you can then issue stopRecording() to stop it.
   */
  public final static String PROPERTY_RECORDING = "recording";
  /**
   * The property telephoneCall is set to true when this call object is a telephone call.
   * The audioCall property might also be true for some providers.
   */
  public final static String PROPERTY_TELEPHONE_CALL = "telephoneCall";
  /**
   * The property status is set to the current {@link CallStatus}.
   */
  public final static String PROPERTY_STATUS = "status";
  /**
   * The property videoCall is set to true when this call object is a video call.
   */
  public final static String PROPERTY_VIDEO_CALL = "videoCall";

  /**
   * The property leavingCall is set to true when the local user tries to leave the call and
   * data has not yet been updated at the host system.
   */
  public final static String PROPERTY_LEAVING_CALL = "leavingCall";

  /**
   * The property initiator contains the participant who initiated the call
   */
  public final static String PROPERTY_INITIATOR = "initiator";
  
  /**
   * This is used to notify that a participant has been added to this call.
   * The participant's URI is the old value.
   * The consult call in the same case is the new value.
   * 
   */
  public final static String PROPERTY_PARTICIPANT_ADDED = "participantAdded";

  /**
   * Sets a property on the call object. The set of accepted properties
   * is provider-dependent and may not be extendable depending on the
   * provider technology.
   *
   * @param propertyName the name of the property
   * @param propertyValue the value to set the property to
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void setProperty(String propertyName, String propertyValue)
      throws TelephonyServiceException;

  /**
   * Sets a property on the local participant of the call.
   *
   * @param propertyName the name of the property
   * @param propertyValue the value to set the property to
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void setParticipantProperty(String propertyName, String propertyValue)
      throws TelephonyServiceException;

  /**
   * Gets a property on the call object. The set of accepted properties
   * is provider-dependent and may not be predefined depending on the
   * provider technology. These properties should be documented in the
   * IBM docs.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public Properties getProperties() throws TelephonyServiceException;

  /**
   * Returns the local participant of this call.
   *
   * @throws TelephonyServiceException
   *           if a local exception occurs
   */
  public Participant getLocalParticipant() throws TelephonyServiceException;

  /**
   * Returns the participant who initiated the call.
   */
  public Participant getInitiator();

  /**
   * Adds a participant to an existing call.
   * If this is called on a service provider that does not support conferencing
   * before it has been put into conferencing mode, this call is ignored.
   *
   * @param address the address to add to this call
   * @exception TelephonyServiceException
   *              if a communication error occurs
   */
  public void addParticipant(Address address) throws TelephonyServiceException;

  /**
   * Adds participants to an existing call.  Each element of the
   * list should be an instance of {@link Address} or String (a String address, of format
   * "ibm-dn://name/", is automatically converted to a DN address).
   * @param addressList a list of addresses to add to this call
   * @exception TelephonyServiceException
   *              if a communication error occurs
   */
  public void addParticipants(java.util.List addressList) throws TelephonyServiceException;

  /**
   * Designates a moderator in a conference
   *
   * @param moderator the moderator
   * @exception TelephonyServiceException
   *              if a communication error occurs
   */
  public void addModerator(String moderator) throws TelephonyServiceException;

  /**
   * Removes a participant from an existing call. For a two-party call, this is not possible
   * and results in a {@link TelephonyServiceException} based on an invalid state for the
   * operation. If the participantId does not exist as a call participant, this call is ignored.
   * <P>
   * If this is called on a service provider that does not support conferencing, the
   * call is terminated.
   * @param participantId the participantId of the participant to remove, or NULL to drop
   * the caller out of the confernece without terminating the call (supported by some providers)
   * @exception TelephonyServiceException
   *              if a communication error occurs
   */
  public void removeParticipant(String participantId) throws TelephonyServiceException;

  /**
   * Removes a list of participants from an existing multiparty call
   * @param participantIds the list of participantIds of the parties
   * to remove
   * @exception TelephonyServiceException
   *              if a communication error occurs
   */
  public void removeParticipants(java.util.List participantIds) throws TelephonyServiceException;

  /**
   * Removes a moderator from an existing multiparty call
   * @param participantId the participantId for the moderator to be
   * revoked
   * @exception TelephonyServiceException
   *              if a communication error occurs
   */
  public void removeModerator(String participantId) throws TelephonyServiceException;

  /**
   * Retrieves the {@link Participant} object for the specified participant id.
   *
   * @param participantId the participant ID of the participant
   * @return Participant object describing the specified participantId or null
   * if the participant does not exist in the call
   * @throws TelephonyServiceException
   *         if a communication error occurs
   */
  public Participant getParticipant(String participantId) throws TelephonyServiceException;

  /**
   * Returns a list of participants in a call. Each list element is
   * of class {@link Participant}.
   * <P>
   * Note: The getParticipants() call returns a list of current participants in
   * the call. However, prompts for other actions might be pending for potential participants.
   * <P>
   * For example, suppose you initiate a three-way control unit host conference
   * call with va/v:111 and va/v:222 parties. You should
   * expect to see two pending parties on this call. To solicit the real-time number
   * of participants, you should check the actual number of participants plus
   * participantInvitedCount when sizing the participant list display
   * and when issuing another executeCommand() call on the same call.
   *
   * @throws TelephonyServiceException
   *          if a local exception occurs
   */
  public java.util.List getParticipants() throws TelephonyServiceException;

  /**
   * Returns a list of moderators in a conference.
   */
  public java.util.List getModerators();

  /**
   * Returns the number of parties that have been prompted for the conference on the
   * control unit host server but have not yet (interactively) responded.
   * <P>
   * In general, this applies only when a call is already connected,
   * you are adding new participants, and your environment has
   * interactive IVR scripts to collect passcodes for designating 
   * VoIP moderators.
   * @throws TelephonyServiceException
   */
  public int getParticipantInvitedCount() throws TelephonyServiceException;
  
  /**
   * Gets data from the call's media stream. Provider dependency.
   */
  public MediaPlayer getAudioPlayer() throws TelephonyServiceException;

  /**
   * Gets data from the call's media stream. Provider dependency.
   */
  public MediaPlayer getVideoPlayer() throws TelephonyServiceException;

  /**
   * Returns provider-specific data for the call, if supported by the provider.
   */
  public Object getProviderData();

  /**
   * Add a listener for events on this call object.
   *
   * @param callListener the {@link CallListener} instance to add to
   * the call events list
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void addListener(CallListener callListener)
      throws TelephonyServiceException;

  /**
   * Adds a bean style property listener for this call object.
   */
  public void addPropertyChangeListener(PropertyChangeListener l);

  /**
   * Removes a listener for events on this call object.
   *
   * @param callListener the {@link CallListener} instance to remove from
   * the call events list
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void removeListener(CallListener callListener) throws TelephonyServiceException;

  /**
   * Removes a bean style property listener for this call object.
   */
  public void removePropertyChangeListener(PropertyChangeListener l);

  /**
   * Gets whether this call object has been ended by the local user, the remote
   * participant, or a technical error. This is set to true when the call
   * has ended; no events will occur on the object after this, but the call's
   * state will remain readable until this object is cleaned up.
   *
   * @return true if the call has ended
   */
  public boolean isEnded();

  /**
   * Gets whether this call object contains unprocessed events.
   *
   * @return true if the call is active
   */
  public boolean isActive();

  /**
   * Checks whether this call was missed.
   *
   * @return true if the call is a missed call
   */
  public boolean isMissedCall();

  /**
   * Answers an active incoming call. If the call is already in an active or accepted
   * state, this method is ignored.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void acceptIncomingCall() throws TelephonyServiceException;

  /**
   * Sets hints to the provider for the incoming call and accepts the call.
   * The hints might include the endpoint (phone number or softphone URI) to
   * use to deliver the call, among other things. For a list of valid hint
   * values, see the IBM Collaboration classes documentation for the provider
   * in use. If the same option is specified in both connectIncomingCall and
   * the previous connectCall method, the status of the option in
   * connectIncomingCall overrides any status set for the option during connectCall.
   *
   * @param options a CallOptions instance that contains the hints for this call
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void connectIncomingCall(CallOptions options) throws TelephonyServiceException;

  /**
   * Forwards an active incoming call to the specified address.
   * call forwarding call forward following same hints as defined
   * in connectIncomingCall
   *
   * @param address the address of the call to forward
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void redirectIncomingCall(Address address)
      throws TelephonyServiceException;

  /**
   * Rejects an incoming call.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void rejectIncomingCall() throws TelephonyServiceException;

  /**
   * Starts a new call, transitioning to an active CallStatus if the
   * operation succeeds. If this call is already in an active state, this
   * method is ignored.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void connectCall(CallOptions options) throws TelephonyServiceException;

  /**
   * Dials the specified address list and connects a call to the
   * specified addresses.
   *
   * @param addressList a list of addresses to call.
   * Currently only one address is supported in the address list. For a list of
   * supported address formats, see the IBM Collaboration classes documentation.
   * @param callOptions a {@link CallOptions} object that contains
   * hint data about the call to be connected. Currently only conference call
   * is supported in the call options. Specifying conference call as true
   * causes the provider to treat this call as a conference call.
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void startCall(java.util.List addressList,
                        CallOptions callOptions)
      throws TelephonyServiceException;

  /**
   * Ends the specified call. If this call is already in a disconnected state, this
   * method is ignored.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void disconnectCall() throws TelephonyServiceException;

  /**
   * Generally the same as disconnectCall.
   * However, it can apply to an incoming call to end that call and leave
   * the host switch call connected.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void endCall() throws TelephonyServiceException;

  /**
   * Drops the local user out of the call without disconnecting the other parties.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void leaveCall() throws TelephonyServiceException;

  /**
   * Transfers a call to the specified address, connecting all of the parties on the call
   * to the specified address. For some providers, direct transfer of two or more parties
   * is not supported; the call is disconnected immediately and normal consult processing ensues.
   *
   * @param address the address to transfer the call to. For a list of supported address formats,
   * see the IBM Collaboration classes documentation.
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void transferCall(Address address) throws TelephonyServiceException;

  /**
   * Merges this call with another call. The behavior of this method and the valid parameters to
   * it are dependent on provider.
   * <P>Generally the stateless local user borrows another party's call so that end users can work
   * in a voice conference, but that end users do not join the same telephone conference call.
   * <P>Some providers allow stateful merge of local user media, for example, to contribute
   * a voice conference into a soft phone.
   * <P>The stateless version of merge requires that you accept an inbound call or incoming audio
   * callback. The call object you get through this callback is the call parameter to pass in.
   * You must also augment the local configuration. Otherwise, the user has no local audio
   * because with stateless merge the user is not connected to the conference participants call.
   * The end user might think that the voice transmission is late because the end user is still
   * connected to the other consult call instead of being connected to the audio conference.
   * The end user might also experience other side effects.
   * <P>
   * The other local user configuration for the service provider should be set so that the
   * conference audio callback is received in a call object before the merge is done.
   *
   * @param call the call that this call is to be merged with. For stateless providers, this
   * should be a call received from the local user's audio endpoint.
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void mergeCalls(Call call) throws TelephonyServiceException;

  /**
   * Returns the calls that can be merged with this call.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public List<Call> getMergeableCalls() throws TelephonyServiceException;

  /**
   * Gets a {@link CallStatus} object that represents the current status of the call.
   */
  public CallStatus getStatus();

  /**
   * @deprecated use getVideoData().getVideoStatus instead
   */
  @Deprecated
  public CallStatus getVideoStatus();
  
  /**
   * Returns {@link CallVideoData} object that represents the video status of 
   * the call.
   */
  public CallVideoData getVideoData();
  
  /**
   * Checks to see whether this call object represents an audio call.
   *
   * @return true if the call contains RTP audio data
   */
  public boolean isAudioCall();

  /**
   * Checks whether this call object represents a video call.
   *
   * @return true if the call contains video data
   */
  public boolean isVideoCall();
  
  /**
   * Checks if the call can be transitioned to a video call through 
   * the startVideo() method. 
   * @see Call#startVideo(Canvas, Canvas)
   */
  public boolean canStartVideo();

  /**
   * Checks whether this call object represents a call placed over a telephone line or service.
   *
   * @return true if the call is a telephone call
   */
  public boolean isTelephoneCall();

  /**
   * Checks whether this call object represents a multiparty call or conference.
   *
   * @return true if this is a conference call
   */
  public boolean isConferenceCall();

  /**
   * Checks whether a call has been accepted by the local end point.
   *
   * @return true if the call is connected
   */
  public boolean isConnected();

  /**
   * Checks whether this call has been muted. This refers to
   * the Call muted property.
   *
   * @return true if the call has been muted
   */
  public boolean isMuted();

  /**
   * Checks whether this call is paused. This refers to
   * the Call paused property.
   * If the call status is "hold", this indicates that the hold was done by an earlier
   * call to pauseCall().
   *
   * @return true if the call has been paused by the user
   */
  public boolean isPaused();

  /**
   * Checks whether this call is recording audio. This refers to
   * the Call recording property.
   *
   * @return true if the call has been recorded
   */
  public boolean isRecording();

  /**
   * Checks whether this call has been locked. This method is not the same as
   * the Call locked property, although the two might be true at the same time if they were
   * locked by the local user. The Call locked property is set to true if the local user locked
   * the call. The method checks to see whether the call is locked, regardless of whether
   * the local user locked it, another participant locked it, or the IBM server locked it.
   *
   * @return true if the call has been locked
   */
  public boolean isLocked();

  /**
   * Mutes the call. At the provider level, this might be a pause drawing a MOH file or a track
   * of recorded audio zeros. The call's CallStatus is not changed to "mute", instead
   * the muted field of CallStatus is set to true. Use the isMuted() method to see if a call is
   * muted on the local endpoint.
   * If the call is already muted, a TelephonyServiceException is thrown.
   * Check the muteCall capability to see if this call
   * can be muted on the local endpoint; not all providers support this method.
   * <BR>You can use unmuteCall to track this call.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void muteCall() throws TelephonyServiceException;

  /**
   * Pauses the call on the local endpoint. This might generate a hold on the host switch
   * depending on the circumstances. The call's CallStatus is not changed to "hold", instead
   * the paused field of CallStatus is set to true. Use the isPaused() method to check the
   * call's paused state.
   * <P>
   * <strong>Important:</strong> The pauseCall() and resumeCall() methods work on:
   * <ul>
   *  <li>Support: Direct control units, host systems with media bridging</li>
   *  <li>Do not support: Local telephony devices, soft phones, host systems with no midstream control</li>
   * </ul>
   * If the call is already paused, a TelephonyServiceException is thrown.
   * <BR>You can use resumeCall() to resume the call.
   *
   * @throws TelephonyServiceException
   *         if a local exception occurs
   */
  public void pauseCall() throws TelephonyServiceException;

  /**
   * Starts recording the call. This might generate messages on the network,
   * depending on the provider.
   * If the call is already recording, a TelephonyServiceException is thrown.
   * <BR>Use the stopRecording method to expire this call.
   *
   * @exception TelephonyServiceException
   *         if a communication occurs
   */
  public void startRecording(CallRecordingOptions recordOptions)
      throws TelephonyServiceException;

  /**
   * Stops recording the call. This might generate messages on the network,
   * depending on the provider. This stopRecording method does not check
   * whether recording has already been started.
   *
   * @exception TelephonyServiceException
   *         if a communication occurs
   */
  public void stopRecording() throws TelephonyServiceException;

  /**
   * Enables or disables the ability to insert a new participant
   * in a call.  This is not possible in a two-party call; for a conference,
   * you might or might not be able to lock the call depending on the
   * implementation of the host server.
   *
   * @exception TelephonyServiceException
   *         if a communication error occurs
   */
  public void lockCall() throws TelephonyServiceException;

  /**
   * Allows insertion of a new participant in a call.  For a two-party
   * call, this is not possible.
   *
   * @exception TelephonyServiceException
   *         if a communication error occurs
   * @see Call#lockCall
   */
  public void unlockCall() throws TelephonyServiceException;

  /**
   * Tells the local phone client to stop saying it is muted.
   * When the call is not muted, calls to get the isMuted() property should return false.
   * While the call is muted, the provider drops (or substitutes silence for) all audio frames
   * coming from the phone audio pickup. Unmuting is immediate.
   *
   * @exception TelephonyServiceException
   *            if a communication error occurs
   * @see Call#muteCall
   */
  public void unmuteCall() throws TelephonyServiceException;

  /**
   * Resumes a paused call.
   *
   * @exception TelephonyServiceException
   *            if a communication error occurs
   * @see Call#pauseCall
   */
  public void resumeCall() throws TelephonyServiceException;

  /**
   * Sends DTMF digits on the call.
   *
   * @param digits the digits to send
   * @exception TelephonyServiceException
   *            if a communication error occurs
   */
  public void sendDtmfDigits(String digits) throws TelephonyServiceException;

  /**
   * Sends a DTMF event on the call.
   *
   * @param event the DTMF event to send
   * @exception TelephonyServiceException
   *            if a communication error occurs
   */
  public void sendDtmfEvent(int event) throws TelephonyServiceException;

  /**
   * Sets the endpoint associated with a call. Unless the call end point is set
   * to be the application end point and the call is connected from a call back, you can set it only
   * on an incoming call and the selected end point must be there.
   * This might generate messages on the network,
   * depending on the provider.
   * @param endpoint the endpoint to associate with the call
   * @exception TelephonyServiceException
   *            if a communication error occurs
   */
  public void setEndpoint(EndpointDescriptor endpoint) throws TelephonyServiceException;

  /**
   * Gets the endpoint associated with a call. This is the current call endpoint used by the local
   * client for network activity, voice transmission, and devices. If endpoint information
   * has just been retrieved from the network, it might not be immediately available.
   */
  public EndpointDescriptor getEndpoint();

  /**
   * Starts audio and video sending on a call where a single canvas can be used as the video pickup and video renderer.
   * This causes localVideoCanvas to display as a smaller video pickup frame overlaying remoteVideoCanvas,
   * or for some providers, as a monitor thumbnail frame. 
   * If the call was an audio call, it is put into the audioClient state. Essentially, the windows are
   * only created on both sides by the call setup process; no audio or video is actually sent until this
   * step is executed on each side.
   * <BR>You can use stopVideo to stop video transmission.
   * @param localVideoCanvas SWT canvas for monitor window
   * @param remoteVideoCanvas SWT canvas for video window
   * @exception TelephonyServiceException
   *              if a local exception occurs
   */
  public void startVideo(Canvas localVideoCanvas, Canvas remoteVideoCanvas)
      throws TelephonyServiceException;

  /**
   * Starts video sending on the call and displays the video pickup frame and the remote client video to the 
   * specified canvas. If the call was an audio call, the method puts it into the audioClient state. No video is actually 
   * sent until this step is executed on each side.
   * @param videoCanvas SWT canvas for video window
   * @throws TelephonyServiceException
   */
  public void startLocalVideo(Canvas videoCanvas) throws TelephonyServiceException;
  
  /**
   * Stops transmission of local video data.
   * @exception TelephonyServiceException
   */
  public void stopLocalVideo() throws TelephonyServiceException;
  
  /**
   * Displays the remote participant video in the given canvas. It also transmits the local video to the remote participant.
   * @param videoCanvas SWT canvas for video window
   * @throws TelephonyServiceException
   */
  public void startRemoteVideo(Canvas videoCanvas) throws TelephonyServiceException;
  
  /**
   * Stops the display of remote participant video.
   * @exception TelephonyServiceException
   */
  public void stopRemoteVideo() throws TelephonyServiceException;
  
  /**
   * Stops transmission of video data to and from the call.
   * @exception TelephonyServiceException
   *            if a communication error occurs
   */
  public void stopVideo() throws TelephonyServiceException;

  /**
   * Returns the date and time the call object was started and 0 if the
   * call was not started. The startTime is set when the call transitions
   * to active.
   */
  public Date getStartTime();

  /**
   * Returns the date and time the call object was ended and a Date of 0 if the call
   * was not ended. The endTime is set when the call changes to the ended state,
   * as reported by the isEnded() method.
   */
  public Date getEndTime();

  /**
   * Returns the duration of the call in milliseconds, or -1 if the
   * call duration could not be determined. The duration indicates the total
   * call time, including the duration that the call was held, or paused, or muted.
   * <BR>
   * <PRE><CODE>
   * long duration;
   * CallStatus status = call.getStatus();
   * if(status.isConnected())
   * {
   *      Date startTime = call.getStartTime();
   *      duration = System.currentTimeMillis() - startTime.getTime();
   *      System.out.println("Call duration in minutes: " + duration/60000);
   * }
   * </CODE></PRE>
   */
  public long getDuration();

  /**
   * Executes device-specific commands on the call object. This method is provided
   * for future enhancements. The arguments and return value for this method might change.
   * <BR>
   * @param command the command to execute
   * @param commandData command data, operation-specific
   * @return operation results
   * @exception UnsupportedOperationException if the provider does not implement this method
   * @exception TelephonyServiceException if a communication error occurs
   */
  public Object executeCommand(String command, Object commandData)
      throws TelephonyServiceException;

  /**
   * Returns the options of this call.
   */
  public CallOptions getCallOptions();

  /**
   * Returns the manager behind this call's capability checks. The interface comment ties Call to
   * the capabilities API, and several methods here (muteCall, pauseCall, lockCall, conferencing)
   * say not every provider supports them. Query it before calling such methods rather than relying
   * on a TelephonyServiceException or on a silent fallback to a plain voice call.
   */
  public CapabilityManager getCapabilityManager();

  /**
   * Declared again from Capability so the check can be made on a single call object. Pass one of
   * the string values defined in Capability, for example CAPABILITY_MUTE_CALL, whose value is
   * "muteCall". Constant names such as "MUTE_CALL" are not the keys. Because support depends on
   * the provider, the same key can give different answers for calls from different providers.
   */
  @Override
  public boolean isCapabilitySupported(String capability);

  /**
   * Returns the identifier of this call.
   */
  public String getId();

  /**
   * Provides the list of video layouts supported by the System, that this call can be changed to.
   * @return List of Strings that represents all the possible video layouts supported by the System.
   */
  public List<String> getAllowedVideoLayouts(boolean forceUpdate);

  /**
   * Changes the video layout of this call.
   * @param newLayout All possible video layouts are listed by the call object's
   * getAllowedVideoLayouts method
   */
  public void setVideoLayout(String newLayout);

  /**
   * Docks or undocks the call window, based on the isDocked property state.
   * The isDocked property passed to the call is the property
   * specified in CallOptions for createCall, the default value of which is true. 
   * The SWT docking utility classes must be present for this application
   * code to work on a floating SWT shell and to dock or undock it.
   * These properties are read or write. Read the current value, then toggle.
   * @param canvas has three valid cases depending on the isDocked
   * property and the device manager status:
   * 1. The call window is docked and this is called with a valid
   * Canvas object to set dock or move the already docked window
   * to the new location within the active shell.
   * 2. The call window is already docked in the flipped position,
   * this is a toggle (flip) to undock the window.
   * The canvas passed in is not used.
   * 3. The call window is not yet started, just specify a canvas to set
   * the docking location or NULL to restore the previous undocked size
   * and location, if any. Setting the dock location does not change the
   * isDocked or undocked properties.
   */
  public void dockUndockCallWindow(Canvas canvas);

  /**
   * Notifies the system that the call window is about to dock or undock.
   */
  public void aboutToDockUndockCallWindow();

  /**
   * Shows or hides the provider's video canvas when video is drawn by a remote (virtual
   * desktop) client, as when the meeting window is restored or minimized.
   */
  public void showHideVideoCanvasCitrix(boolean show) throws TelephonyServiceException;
}
