package com.ibm.collaboration.realtime.telephony.service;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;
import java.util.Properties;

/**
 * Defines the Java interface that must be implemented by any telephony call service provider.
 */
public interface CallServiceProvider
    extends Capability {

  //************************************************************************
  //Public methods
  //************************************************************************

  /**
   * Programmatically accepts an incoming call.
   * @param connectionId The non-null connectionId for the incoming call.
   * @return The non-null callId for the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public CallId acceptIncomingCall(String connectionId)
      throws TelephonyServiceException;
      

  /**
   * Registers a listener for CallEvents from this provider. ListenerManager in this package keeps
   * this bookkeeping: it rejects a null listener and keeps a single entry when an equal listener
   * is added twice.
   */
  public void addListener(CallListener listener)
                                                 throws TelephonyServiceException;

  /**
   * Adds a moderator to a conference call.
   * @param callId The non-null callId associated with the call.
   * @param moderatorId The non-null moderatorId.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void addModerator(CallId callId,
                           String moderatorId)
                               throws TelephonyServiceException;

  /**
   * Adds participants to the specified conference call.
   * @param callId The non-null callId associated with the call.
   * @param addresses The non-null list of addresses specifying the parties to be added.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void addParticipants(CallId callId,
                              List addresses)
                                  throws TelephonyServiceException;

  /**
   * Alternates between an active call and a paused call.
   * Alternating toggles which of these calls are active.
   * The previously active call will become paused and thereby put on hold.
   * The previously paused call will become active and thereby taken off hold.
   * @param activeCallId The non-null activeCallId associated with the call.
   * @param pausedCallId The non-null pausedCallId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void alternateCall(CallId activeCallId,
                            CallId pausedCallId)
                                throws TelephonyServiceException;

  /**
   * Connects a call.
   * A previously established call made in the background (not connected) will be connected as a result of this invocation.
   * @param callId The non-null callId for the call.
   * @param callOptions is the CallOptions object that specifies the notification to be sent when call is connected (might be null).
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void connectCall(CallId callId,
                          CallOptions callOptions)
                              throws TelephonyServiceException;

  /**
   * Connects a call.
   * A previously established call made in the background (not connected) will be connected as a result of this invocation.
   * @param callId The non-null callId for the call.
   * @param properties is the <code>Properties</code> object that specifies the notification to be sent when call is connected (might be null).
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void connectCall(CallId callId,
                          Properties properties)
                              throws TelephonyServiceException;

  /**
   * Connects an incoming call.
   * A previously established incoming call received in the background (not connected) will be connected as a result of this invocation.
   * @param connectionId The non-null connectionId for the incoming call.
   * @param callOptions is the CallOptions object that specifies the notification to be sent when call is connected (might be null).
   * @return The non-null callId for the call.
   * @throws TelephonyServiceException if the the operation failed.
   */

  public CallId connectIncomingCall(String connectionId,
                                    CallOptions callOptions)
                                        throws TelephonyServiceException;

  /**
   * Connects an incoming call.
   * A previously established incoming call received in the background (not connected) will be connected as a result of this invocation.
   * @param connectionId The non-null connectionId for the incoming call.
   * @return The non-null callId for the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public CallId connectIncomingCall(String connectionId,
                                    Properties properties)
                                        throws TelephonyServiceException;

  /**
   * Deterministically destroys the call service provider.
   * @throws TelephonyServiceException if the the service provider could not be deterministically destroyed.
   */
  public void destroy()
      throws TelephonyServiceException;

  /**
   * Programmatically ends a call.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void endCall(CallId callId)
      throws TelephonyServiceException;

  /**
   * Programmatically executes telco-specific behavior.
   * @param commandId The non-null command ID.
   * @param options The non-null options.
   * @param callId The non-null callId.
   * @param participantId The non-null participant ID.
   * @return An object may be returned for some execution commands.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public Object executeCommand(String commandId,
                               Object options,
                               CallId callId,
                               String participantId)
                                   throws TelephonyServiceException;

  /**
   * Returns a media player for the given call. AbstractCallServiceProvider rejects this with
   * UnsupportedCapabilityException, so callers must expect that exception unless the provider
   * overrides it.
   */
  public MediaPlayer getAudioPlayer(CallId callId)
      throws TelephonyServiceException;

  /**
   * Lists file types for recording. The abstract base returns null here instead of rejecting, so
   * null means no list is available, not an error.
   */
  public List getAudioRecordingFileTypes()
      throws TelephonyServiceException;

  /**
   * Returns the endpoints; saveEndpoints is its counterpart. The abstract base rejects both unless
   * a subclass overrides them.
   */
  public List getEndpoints()
      throws TelephonyServiceException;

  /**
   * The value is in seconds; setIncomingCallTimeoutSeconds is the matching setter. The abstract
   * base rejects both, so a provider that supports the timeout must override the pair.
   */
  public int getIncomingCallTimeoutSeconds()
      throws TelephonyServiceException;

  /**
   * Programmatically retrieves the maximum number of allowed participants in a conference call.
   * @return maximumUsers The maximum number of participants allowed in a conference call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public int getMaximumUsers()
      throws TelephonyServiceException;

  /**
   * No default exists in the abstract base, so every provider implements this. The interface fixes
   * no range, so keep this getter and setParticipantVolume on the same scale within one provider.
   */
  public double getParticipantVolume(CallId callId,
                                     String participantId)
                                         throws TelephonyServiceException;

  /**
   * AbstractCallServiceProvider rejects this by default, so callers must expect
   * UnsupportedCapabilityException from providers that do not override it.
   */
  public PhoneDeviceController getPhoneDeviceController()
      throws TelephonyServiceException;

  /**
   * Get the version of the telephony service.
   * @return versionId The version of the telephony service.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public String getServiceVersion()
      throws TelephonyServiceException;

  /**
   * Initializes the call service provider.
   * @throws TelephonyServiceException if the the initialization failed.
   */
  public void initialize()
      throws TelephonyServiceException;

  /**
   * Per-call form of the Capability check. The abstract base ignores callId and returns the
   * provider-wide answer, so overriding only the one-argument form changes both.
   */
  public boolean isCapabilitySupported(String capability,
                                       CallId callId)
                                           throws TelephonyServiceException;

  /**
   * Declares no checked exception, unlike the other methods. An implementation must report an
   * unavailable service by returning false, not by throwing TelephonyServiceException.
   */
  public boolean isServiceAvailable();

  /**
   * Programmatically leaves a call if the user was added to the call, not the originator of the call.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void leaveCall(CallId callId)
      throws TelephonyServiceException;

  /**
   * Locks a conference call so that new participants may not join.
   * Existing participants can still join the call or rejoin the call.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void lockCall(CallId callId)
      throws TelephonyServiceException;

  /**
   * Merges a second paused call into a first paused call creating a single active call.
   * The first and second paused calls will be terminated.
   * @param pausedCallId_1 The non-null callId for the first paused call.
   * @param pausedCallId_2 The non-null callId for the second paused call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void mergeCalls(CallId pausedCallId_1,
                         CallId pausedCallId_2)
                             throws TelephonyServiceException;

  /**
   * Mute a call.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void muteCall(CallId callId)
      throws TelephonyServiceException;

  /**
   * Mute a participant in a conference call.
   * @param callId The non-null callId associated with the call.
   * @param participantId The non-null participantId.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void muteParticipant(CallId callId,
                              String participantId)
                                  throws TelephonyServiceException;

  /**
   * Pauses a call.
   * A connected (active) call will be paused as a result of this invocation regardless of its information direction.
   * @param callId The non-null callId for the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void pauseCall(CallId callId)
      throws TelephonyServiceException;

  /**
   * Redirects an incoming call to a different phone number.
   * @param connectionId The non-null connectionId for the incoming call.
   * @param destinationAddress The non-null redirection target.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void redirectIncomingCall(String connectionId,
                                   Address destinationAddress)
                                       throws TelephonyServiceException;

  /**
   * Like acceptIncomingCall, this takes the connectionId string, since a CallId is only returned
   * once an incoming call is accepted or connected.
   */
  public void rejectIncomingCall(String connectionId)
      throws TelephonyServiceException;

  /**
   * In ListenerManager, removing a listener that was never added has no effect, and a null
   * listener is rejected.
   */
  public void removeListener(CallListener listener)
                                                    throws TelephonyServiceException;

  /**
   * Removes a moderator from a conference call.
   * @param callId The non-null callId associated with the call.
   * @param moderatorId The non-null moderatorId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void removeModerator(CallId callId,
                              String moderatorId)
                                  throws TelephonyServiceException;

  /**
   * Removes a participant from a conference call.
   * @param callId The non-null callId associated with the call.
   * @param participantId The non-null participantId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void removeParticipant(CallId callId,
                                String participantId)
                                    throws TelephonyServiceException;

  /**
   * Removes participants from a conference call.
   * @param callId The non-null callId associated with the call.
   * @param participantIds The non-null list of participantIds.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void removeParticipants(CallId callId,
                                 List participantIds)
                                     throws TelephonyServiceException;

  /**
   * Sends a participant a request to unmute his/her microphone in a conference call.
   * The participant will control when an unmute request is granted.
   * @param callId The non-null callId associated with the call.
   * @param participantId The non-null participantId.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void requestParticipantUnmute(CallId callId,
                                       String participantId)
                                           throws TelephonyServiceException;

  /**
   * Request for the callService provider properties asynchronously. The caller will be notified on CallServiceProviderInfoEvent.
   * @param communityId The non-null communityId. The implementer must determine the callService provider properties based on this parameter.
   * @throws TelephonyServiceException if the the operation failed.
   */

  public void requestProviderProperties(String communityId)
                                                            throws TelephonyServiceException;

  /**
   * Resumes the specified call.
   * A paused call will be resumed as a result of this invocation.
   * @param callId The non-null callId for the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void resumeCall(CallId callId)
                                               throws TelephonyServiceException;

  /**
   * Stores the endpoint list read back by getEndpoints. The abstract base rejects both calls
   * unless a subclass overrides them.
   */
  public void saveEndpoints(List endpoints)
      throws TelephonyServiceException;

  /**
   * Sends dual-tone multi-frequency tones known as DTMF digits.
   * @param callId The non-null callId for the call.
   * @param digits Comprised of numbers 0 through 9, or letters 'A', 'B', 'C', or 'D', star (*), or pound (#) matching the DTMF tones.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void sendDtmfDigits(CallId callId,
                             String digits)
                                 throws TelephonyServiceException;

  /**
   * Single-event form of sendDtmfDigits. The meaning of the int code is left to the provider, and
   * the abstract base rejects every value.
   */
  public void sendDtmfEvent(CallId callId,
                            int event)
                                throws TelephonyServiceException;

  /**
   * Sets an event property notification for the specified call.
   * @param callId The non-null callId associated with the call.
   * @param eventType The non-null type of event being monitored for specified call/conference call.
   * @param notification The non-null notification.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void setCallProperty(CallId callId,
                              String eventType,
                              String notification)
                                  throws TelephonyServiceException;

  /**
   * Sets the incoming call timeout in seconds, read back by getIncomingCallTimeoutSeconds. The
   * abstract base rejects every value, including zero and negatives.
   */
  public void setIncomingCallTimeoutSeconds(int seconds)
      throws TelephonyServiceException;

  /**
   * Sets an event property notification for the specified participant in a conference call.
   * @param callId The non-null callId associated with the call.
   * @param participantId The non-null participantId associated with the call.
   * @param eventType The non-null type of event being monitored for specified call/conference call.
   * @param notification The non-null notification.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void setParticipantProperty(CallId callId,
                                     String participantId,
                                     String eventType,
                                     String notification)
                                         throws TelephonyServiceException;

  /**
   * Sets an event property notification for specified participants in a conference call.
   * @param callId The non-null callId associated with the call.
   * @param participantIds The non-null list of participantIds.
   * @param eventType The non-null type of event being monitored for specified call/conference call.
   * @param notification The non-null notification.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void setParticipantsProperty(CallId callId,
                                      List participantIds,
                                      String eventType,
                                      String notification)
                                          throws TelephonyServiceException;

  /**
   * Setter matching getParticipantVolume. It has no abstract default, so every provider implements
   * it.
   */
  public void setParticipantVolume(CallId callId,
                                   String participantId,
                                   double volume)
                                       throws TelephonyServiceException;

  /**
   * The abstract base accepts this two-argument form as a no-op but rejects the three-argument
   * form. A provider that supports endpoints must override both.
   */
  public void setPreferredEndpoint(EndpointDescriptor preferredEndpoint,
                                   EndpointDescriptor alternateEndpoint)
                                       throws TelephonyServiceException;

  /**
   * setAlways has no default meaning; the abstract base rejects the call regardless of its value.
   */
  public void setPreferredEndpoint(EndpointDescriptor preferredEndpoint,
                                   EndpointDescriptor alternateEndpoint,
                                   boolean setAlways)
                                       throws TelephonyServiceException;

  /**
   * Programmatically silences a participant.
   * @param callId The non-null callId associated with the call.
   * @param participantId The non-null participantId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void silenceParticipant(CallId callId,
                                 String participantId)
                                     throws TelephonyServiceException;

  /**
   * Programmatically starts a call.
   * @param phoneNumbers A list of <code>Address</code>, presenting a list of telephone numbers to call.
   * @param callOptions is the CallOptions object that specifies the notification to be sent when call is connected (might be null).
   * @return The non-null callId for the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public CallId startCall(List phoneNumbers,
                          CallOptions callOptions)
                              throws TelephonyServiceException;

  /**
   * Programmatically starts a call.
   * @param phoneNumbers A list of <code>Address</code>, presenting a list of telephone numbers to call.
   * @param properties is the <code>Properties</code> object that specifies the notification to be sent when call is connected (might be null).
   * @return The non-null callId for the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public CallId startCall(List phoneNumbers,
                          Properties properties)
                              throws TelephonyServiceException;

  /**
   * Pair with stopRecording on the same CallId. The abstract base rejects both unless a subclass
   * overrides them.
   */
  public void startRecording(CallId callId,
                             CallRecordingOptions recordingOptions)
      throws TelephonyServiceException;

  public void stopRecording(CallId callId)
      throws TelephonyServiceException;

  /**
   * Transfers a active call to another phone number.
   * @param callId The non-null callId for the call.
   * @param phoneNumber The non-null transfer target.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void transferCall(CallId callId,
                           Address phoneNumber)
                               throws TelephonyServiceException;

  /**
   * Unlocks a call so that new participants may join.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void unlockCall(CallId callId)
      throws TelephonyServiceException;

  /**
   * Unmute a call.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void unmuteCall(CallId callId)
      throws TelephonyServiceException;

  /**
   * Unmute a participant in a conference call.
   * @param callId The non-null callId associated with the call.
   * @param participantId The non-null participantId.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void unmuteParticipant(CallId callId,
                                String participantId)
                                    throws TelephonyServiceException;
}
