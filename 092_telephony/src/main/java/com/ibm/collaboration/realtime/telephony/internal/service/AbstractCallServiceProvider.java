/*
 * Gives call service providers a base in which most operations by default refuse the request, so a
 * concrete provider overrides only the capabilities it actually has. Most operations come in two
 * overloads. The overload taking the public service CallId casts it to this package's CallId and
 * calls the internal overload, which here hands an UnsupportedCapabilityException to
 * ExceptionThrower. Events go one way: a CallEvent is wrapped in a Runnable that delivers it to
 * the registered listeners, and the shared EventDispatcher runs that Runnable. The ListenerManager
 * field is the state shared by listener registration and event delivery, and capability
 * announcements use the same path, sending one CapabilityEvent per capability that
 * getSupportedCapabilities reports.
 */
package com.ibm.collaboration.realtime.telephony.internal.service;

import com.ibm.collaboration.realtime.internal.telephony.CallUtil;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CapabilityEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Canvas;

/**
 * A subclass adding a capability needs to override only the internal CallId overload: the service
 * overload already calls it through virtual dispatch, so both entry points then reach the new
 * code.
 */
public abstract class AbstractCallServiceProvider implements CallServiceProvider
{
  /**
   * Shared by all instances and used only at WARNING, for failed listener deliveries and for null
   * capability arguments.
   */
  private static final Logger _logger = Logger.getLogger(AbstractCallServiceProvider.class.getName());
  
  /**
   * Holds the registered CallListeners. addListener and removeListener change it, and
   * dispatch(CallEvent) reads it when its task runs. It is protected, so a subclass calling its
   * dispatchEvent directly delivers on its own thread and skips the EventDispatcher.
   */
  protected ListenerManager _listenerManager = new ListenerManager();
  
  /**
   * Hands any task to the process-wide EventDispatcher singleton; dispatch(CallEvent) below goes
   * through the same dispatcher, so plain tasks and events from a provider share one dispatcher.
   */
  protected void dispatch(Runnable r)
  {
    EventDispatcher.getInstance().dispatch(r);
  }

  /**
   * Registration goes straight to the ListenerManager; how null or repeated listeners are treated
   * is decided there, not here.
   */
  public void addListener(CallListener listener) throws TelephonyServiceException
  {
    _listenerManager.addListener(listener);
  }

  /**
   * Default refusal: the exception is built from Errors.unsupported_capability and handed to
   * ExceptionThrower.throwServiceException, the same pattern used by every refusing method below.
   */
  public void addParticipants(CallId callId, List participants) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * The cast is what makes this a forwarder. With the argument typed as this package's CallId,
   * overload resolution picks the internal addParticipants; without the cast the call would
   * resolve back to this method and recurse without end. The cast needs the object to be an
   * instance of this package's CallId, so any other implementation fails with ClassCastException,
   * while null passes through unchanged. The same holds for every service-typed forwarder in this
   * class.
   */
  public void addParticipants(com.ibm.collaboration.realtime.telephony.service.CallId callId, List participants) throws TelephonyServiceException
  {
    addParticipants((CallId)callId, participants);
  }

  public void alternateCall(CallId activeCallId, CallId heldCallId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * Each id is cast separately, so a foreign CallId type in either position fails before any
   * provider code runs.
   */
  public void alternateCall(com.ibm.collaboration.realtime.telephony.service.CallId activeCallId, com.ibm.collaboration.realtime.telephony.service.CallId heldCallId) throws TelephonyServiceException
  {
    alternateCall((CallId)activeCallId, (CallId)heldCallId);
  }

  /**
   * Announces every capability as supported for one call. What is sent depends on
   * getSupportedCapabilities, so with the default empty set nothing goes out, and a subclass that
   * overrides that method changes what is announced.
   */
  public void broadcastSupportedCapabilities(CallId callId) throws TelephonyServiceException
  {
    // The set must not be null: the enhanced for loop would throw NullPointerException on it.
    Set<String> capabilities = getSupportedCapabilities(callId);
    for (String capability : capabilities) {
      // Always passes true; announcing a capability as unsupported takes a direct
      // broadcastCapability call with false. With a null callId, each capability only logs a
      // warning inside broadcastCapability.
      broadcastCapability(capability, callId, true);
    }
  }

  /**
   * Refused by default. The Properties form of connectCall also lands here after conversion, so
   * until this is overridden every connect form ends in the unsupported exception.
   */
  public void connectCall(CallId callId, CallOptions callOptions) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void connectCall(com.ibm.collaboration.realtime.telephony.service.CallId callId, CallOptions callOptions) throws TelephonyServiceException
  {
    connectCall((CallId)callId, callOptions);
  }

  /**
   * disconnectCall refuses separately from endCall and leaveCall, so supporting one of them does
   * not enable the others.
   */
  public void disconnectCall(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void disconnectCall(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    disconnectCall((CallId)callId);
  }

  /**
   * endCall(CallId) has no body in this class, so the concrete provider decides what ending a call
   * does; this overload only converts the id.
   */
  public void endCall(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    endCall((CallId)callId);
  }

  /**
   * Arguments keep their order and only the id is cast; the result object is returned unchanged,
   * so its type is whatever the internal overload produces for outputType.
   */
  public Object executeCommand(String providerCommand, Object inputArgs,
      com.ibm.collaboration.realtime.telephony.service.CallId callId, String outputType) throws TelephonyServiceException
  {
    return executeCommand(providerCommand, inputArgs, (CallId)callId, outputType);
  }

  public MediaPlayer getAudioPlayer(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    return getAudioPlayer((CallId)callId);
  }

  /**
   * The volume is whatever the internal overload returns; by default that path refuses and, should
   * the helper return, yields 0.0.
   */
  public double getParticipantVolume(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    return getParticipantVolume((CallId)callId, participantId);
  }

  public MediaPlayer getVideoPlayer(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    return getVideoPlayer((CallId)callId);
  }

  /**
   * Reaches the single-argument isCapabilitySupported in two steps, through the internal overload
   * further down.
   */
  public boolean isCapabilitySupported(String capability, com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    return isCapabilitySupported(capability, (CallId)callId);
  }

  public void leaveCall(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    leaveCall((CallId)callId);
  }

  public void lockCall(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    lockCall((CallId)callId);
  }

  public void mergeCalls(com.ibm.collaboration.realtime.telephony.service.CallId callId1, com.ibm.collaboration.realtime.telephony.service.CallId callId2) throws TelephonyServiceException
  {
    mergeCalls((CallId)callId1,(CallId)callId2);
  }

  public void muteCall(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    muteCall((CallId)callId);
  }

  public void muteParticipant(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    muteParticipant((CallId)callId, participantId);
  }

  public void muteParticipantAudio(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    muteParticipantAudio((CallId)callId, participantId);
  }

  public void muteParticipantVideo(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    muteParticipantVideo((CallId)callId, participantId);
  }

  public void pauseCall(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    pauseCall((CallId)callId);
  }

  public void removeModerator(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    removeModerator((CallId)callId, participantId);
  }

  public void removeParticipant(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    removeParticipant((CallId)callId, participantId);
  }

  public void removeParticipants(com.ibm.collaboration.realtime.telephony.service.CallId callId, List participants) throws TelephonyServiceException
  {
    removeParticipants((CallId)callId, participants);
  }

  /**
   * The flag is passed through untouched; the two-argument service form further down fixes it to
   * true.
   */
  public void requestParticipantUnmute(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId, boolean requestUnmute) throws TelephonyServiceException
  {
    requestParticipantUnmute((CallId)callId, participantId, requestUnmute);
  }

  public void resumeCall(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    resumeCall((CallId)callId);
  }

  public void sendDtmfDigits(com.ibm.collaboration.realtime.telephony.service.CallId callId, String digits) throws TelephonyServiceException
  {
    sendDtmfDigits((CallId)callId, digits);
  }

  /**
   * dtmfFlags is forwarded as an int with no check of its range or bits.
   */
  public void sendDtmfEvent(com.ibm.collaboration.realtime.telephony.service.CallId callId, int dtmfFlags) throws TelephonyServiceException
  {
    sendDtmfEvent((CallId)callId, dtmfFlags);
  }

  public void setCallProperty(com.ibm.collaboration.realtime.telephony.service.CallId callId, String callProperty, String propertyValue) throws TelephonyServiceException
  {
    setCallProperty((CallId)callId, callProperty, propertyValue);
  }

  public void setParticipantProperty(com.ibm.collaboration.realtime.telephony.service.CallId callId, String userId, String userProperty, String propertyValue) throws TelephonyServiceException
  {
    setParticipantProperty((CallId)callId, userId, userProperty, propertyValue);
  }

  public void setParticipantsProperty(com.ibm.collaboration.realtime.telephony.service.CallId callId, List users, String userProperty, String propertyValue) throws TelephonyServiceException
  {
    setParticipantsProperty((CallId)callId, users, userProperty, propertyValue);
  }

  public void setParticipantVolume(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId, double vol) throws TelephonyServiceException
  {
    setParticipantVolume((CallId)callId, participantId, vol);
  }

  public void silenceParticipant(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    silenceParticipant((CallId)callId, participantId);
  }

  public void startLocalVideo(com.ibm.collaboration.realtime.telephony.service.CallId callId, Canvas canvas) throws TelephonyServiceException
  {
    startLocalVideo((CallId)callId, canvas);
  }

  public void startRecording(com.ibm.collaboration.realtime.telephony.service.CallId callId, CallRecordingOptions callRecordingOptions) throws TelephonyServiceException
  {
    startRecording((CallId)callId, callRecordingOptions);
  }

  public void startRemoteVideo(com.ibm.collaboration.realtime.telephony.service.CallId callId, Canvas canvas) throws TelephonyServiceException
  {
    startRemoteVideo((CallId)callId, canvas);
  }

  /**
   * Both canvases are forwarded as given, local first and remote second, matching the internal
   * signature.
   */
  public void startVideo(com.ibm.collaboration.realtime.telephony.service.CallId callId, Canvas localCanvas, Canvas remoteCanvas) throws TelephonyServiceException
  {
    startVideo((CallId)callId, localCanvas, remoteCanvas);
  }

  public void stopLocalVideo(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    stopLocalVideo((CallId)callId);
  }

  public void stopRecording(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    stopRecording((CallId)callId);
  }

  public void stopRemoteVideo(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    stopRemoteVideo((CallId)callId);
  }

  public void stopVideo(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    stopVideo((CallId)callId);
  }

  /**
   * The target Address is passed on unchanged as toAddress of the internal transferCall.
   */
  public void transferCall(com.ibm.collaboration.realtime.telephony.service.CallId callId, Address target) throws TelephonyServiceException
  {
    transferCall((CallId)callId, target);
  }

  public void unlockCall(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    unlockCall((CallId)callId);
  }

  public void unmuteCall(com.ibm.collaboration.realtime.telephony.service.CallId callId) throws TelephonyServiceException
  {
    unmuteCall((CallId)callId);
  }

  public void unmuteParticipant(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    unmuteParticipant((CallId)callId, participantId);
  }

  public void unmuteParticipantAudio(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    unmuteParticipantAudio((CallId)callId, participantId);
  }

  public void unmuteParticipantVideo(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException
  {
    unmuteParticipantVideo((CallId)callId, participantId);
  }

  /**
   * Packages one listener delivery as a task for the shared EventDispatcher, so a
   * TelephonyServiceException raised during delivery is logged instead of reaching whoever runs
   * the task.
   */
  protected void dispatch(final CallEvent event)
  {
    // event is final because the anonymous Runnable captures it. _listenerManager, in contrast, is
    // read when run executes, not when the task is built, so a subclass that replaces the field
    // affects tasks already handed over.
    Runnable toDispatch = new Runnable() {
      public void run() {
        try {
          _listenerManager.dispatchEvent(event);
        } 
        catch (TelephonyServiceException tse) {
          // The level check skips the log call entirely when WARNING is filtered out for this
          // logger.
          if (_logger.isLoggable(Level.WARNING)) {
            _logger.log(Level.WARNING, tse.getMessage(), tse);
          }
        }
      }
    };
    
    // Handing the task to the dispatcher instead of calling run leaves the thread and timing of
    // delivery to EventDispatcher.
    EventDispatcher.getInstance().dispatch(toDispatch);
  }
  
  /**
   * Both capability and callId must be non-null. Otherwise nothing is dispatched, only a warning
   * with Errors.null_parameter is logged, and the caller gets no exception. isSupported needs no
   * check, being a primitive.
   */
  protected void broadcastCapability(String capability, CallId callId, boolean isSupported) {
    if (capability != null && callId != null) {
      CapabilityEvent event = CallEventFactory.getInstance().createCapabilityEvent(capability, isSupported);
      // The event stores the value of callId.getId(), not the CallId object itself.
      event.setCallId(callId.getId());
      dispatch(event);
    }
    else {
      // The warning does not say which of the two arguments was null.
      if (_logger.isLoggable(Level.WARNING)) {
        _logger.log(Level.WARNING, Errors.null_parameter);
      }
    }
  }
  
  public void associate(CallId callId, String userId, String subject) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    // The compiler needs a return after the helper call, which to it may complete normally; should
    // it do so, callers get null. The same applies to every refusing method below that returns a
    // value.
    return null;
  }

  public int getIncomingCallTimeoutSeconds() throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    // As with the null returns, 0 is reached only if the helper returns normally.
    return 0;
  }

  /**
   * pauseCall and resumeCall refuse independently, so a provider supporting pause has to override
   * both for the pair to work.
   */
  public void pauseCall(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void requestProviderProperties(String providerCommand) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void resumeCall(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * The setter refuses just like getIncomingCallTimeoutSeconds, so a working timeout needs both
   * overridden.
   */
  public void setIncomingCallTimeoutSeconds(int timeoutSeconds) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public List<CallId> getMergeableCalls(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  /**
   * Default source for broadcastSupportedCapabilities: a fresh empty set on each call, so nothing
   * is announced and a caller may change the returned set without affecting later calls.
   */
  public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException
  {
    // Initial capacity 0 because nothing is added here; the set still grows if a caller adds to
    // it.
    return new HashSet<String>(0);
  }

  /**
   * The properties forms of the public interface: the properties are turned into CallOptions for
   * the forms the subclass supplies.
   */
  public void connectCall(com.ibm.collaboration.realtime.telephony.service.CallId callId, Properties properties) throws TelephonyServiceException {
    connectCall((CallId)callId, CallUtil.getOptionsFromProperties(properties));
  }

  /**
   * The properties are converted before the CallOptions form runs, so with the default refusing
   * form they are converted and then refused; any failure inside CallUtil.getOptionsFromProperties
   * surfaces before the refusal.
   */
  public CallId connectIncomingCall(String incomingCallId, Properties properties) throws TelephonyServiceException {
    return connectIncomingCall(incomingCallId, CallUtil.getOptionsFromProperties(properties));
  }

  /** The public interface's form asks the participant to unmute. */
  public void requestParticipantUnmute(com.ibm.collaboration.realtime.telephony.service.CallId callId, String participantId) throws TelephonyServiceException {
    requestParticipantUnmute((CallId)callId, participantId, true);
  }

  /**
   * Starts a call with options given as properties; they are turned into CallOptions for the
   * startCall form the subclass supplies.
   */
  public CallId startCall(List addresses, Properties properties) throws TelephonyServiceException {
    return startCall(addresses, CallUtil.getOptionsFromProperties(properties));
  }

  /**
   * Mirrors addListener; what happens for a listener that was never added is left to
   * ListenerManager.
   */
  public void removeListener(CallListener listener)	throws TelephonyServiceException
  {
    _listenerManager.removeListener(listener);
  }
  
  /**
   * The Properties form of connectIncomingCall also arrives here, after CallUtil has turned its
   * properties into CallOptions.
   */
  public CallId connectIncomingCall(String incomingCallId, CallOptions callOptions) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  /**
   * The call-scoped form refuses independently of the no-argument getAudioVideoDeviceController,
   * so overriding one does not enable the other.
   */
  public AudioVideoDeviceController getAudioVideoDeviceController(CallId callID) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  public MediaPlayer getAudioPlayer(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  /**
   * Returns null instead of refusing, so a caller gets null here where getVideoRecordingFileTypes
   * would raise the unsupported exception.
   */
  public List getAudioRecordingFileTypes() throws TelephonyServiceException
  {
    return null;
  }

  public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  public Object executeCommand(String providerCommand, Object inputArgs, CallId callId, String outputType) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  /**
   * callId is not used. A provider whose capabilities vary per call has to override this form;
   * overriding only the single-argument form gives the same answer for every call.
   */
  public boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException
  {
    return isCapabilitySupported(capability);
  }

  public void lockCall(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * Takes the incoming call's string id rather than a CallId, and this class adds no service-typed
   * forwarder for it.
   */
  public void redirectIncomingCall(String incomingCallId, Address to) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * Target of both service requestParticipantUnmute forms; it refuses whatever the flag says.
   */
  public void requestParticipantUnmute(CallId callId, String participantId, boolean requestUnmute)	throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void sendDtmfDigits(CallId callId, String digits) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void sendDtmfEvent(CallId callId, int dtmfFlags)	throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void silenceParticipant(CallId callId, String participantId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void silenceParticipantAudio(CallId callId, String userId, boolean silence) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void startRecording(CallId callId, CallRecordingOptions options) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void stopRecording(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * Receives the target Address from the service transferCall as toAddress, unchanged.
   */
  public void transferCall(CallId transferorCallId, Address toAddress) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void unlockCall(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * Returns null rather than an empty list or a refusal, and the given descriptors are never read,
   * so callers have to check for null.
   */
  public List<EndpointDescriptor> getObsoleteEndpoints(List<EndpointDescriptor> descriptors) 
      throws TelephonyServiceException
  {
    return null;
  }

  /**
   * Refuses, while getObsoleteEndpoints returns null, so the two endpoint queries fail in
   * different ways by default.
   */
  public List getEndpoints() throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  public void leaveCall(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * Refuses before the list is read, so a null, empty or full list all get the same result.
   */
  public void saveEndpoints(List descriptors) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void setAudioPort(String localEndpointId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void setVideoPort(String localEndpointId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void startLocalVideo(CallId callId, Canvas canvas) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void startRemoteVideo(CallId callId, Canvas canvas) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void stopLocalVideo(CallId callId)	throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void stopRemoteVideo(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * Target of the service mergeCalls, whose callId1 and callId2 arrive here in that order as
   * activeCallId and heldCallId.
   */
  public void mergeCalls(CallId activeCallId, CallId heldCallId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * The two-argument form of the public interface: as the three-argument form, not setting it
   * both ways.
   */
  public void setPreferredEndpoint(EndpointDescriptor endpoint1, EndpointDescriptor endpoint2) throws TelephonyServiceException
  {
    setPreferredEndpoint(endpoint1, endpoint2, false);
  }

  /**
   * Refuses for both setPreferredEndpoint forms; bothWay arrives as false when the two-argument
   * form is used.
   */
  public void setPreferredEndpoint(EndpointDescriptor endpoint1, EndpointDescriptor endpoint2, boolean bothWay) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * Returns null for any peer id without refusing, so a caller cannot tell "no call for this peer"
   * from "not supported".
   */
  public CallId getCallId(String peerId) throws TelephonyServiceException
  {
    return null;
  }

  /**
   * Accepting returns a CallId for the new call, while rejectIncomingCall returns nothing; both
   * refuse by default.
   */
  public CallId acceptIncomingCall(String callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  public int getMaximumVideoUsers() throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return 0;
  }

  public double getParticipantVolume(CallId callId, String userId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return 0.0;
  }

  public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  public MediaPlayer getVideoPlayer(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  /**
   * Refuses, unlike getAudioRecordingFileTypes, which returns null, so the two recording-type
   * queries fail differently by default.
   */
  public List getVideoRecordingFileTypes() throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  public VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return null;
  }

  public void muteCall(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void muteParticipant(CallId callId, String participantId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * This class adds no service-typed forwarder for muteLockedParticipant, so here it is reached
   * only with this package's CallId.
   */
  public void muteLockedParticipant(CallId callId, String participantId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void muteParticipantAudio(CallId callId, String userId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void muteParticipantVideo(CallId callId, String userId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * Refused before incomingCallId is looked at, so unknown ids and known ones get the same result.
   */
  public void rejectIncomingCall(String callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void removeModerator(CallId callId, String userId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void removeParticipant(CallId callId, String userId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void removeParticipants(CallId callId, List participants) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * All three property setters refuse before reading their arguments, so null keys, values or user
   * lists are not checked here.
   */
  public void setCallProperty(CallId callId, String key, String value) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void setParticipantProperty(CallId callId, String userId, String key, String value) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  /**
   * level arrives unchanged from the service setParticipantVolume form; no range is enforced on
   * the way.
   */
  public void setParticipantVolume(CallId callId, String userId, double level) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));    
  }

  public void setParticipantsProperty(CallId callId, List users, String name, String value) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));    
  }

  public void startVideo(CallId callId, Canvas localCanvas, Canvas remoteCanvas) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void stopVideo(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));    
  }

  public void unmuteCall(CallId callId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));    
  }

  public void unmuteParticipant(CallId callId, String userId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));    
  }

  public void unmuteParticipantAudio(CallId callId, String userId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));    
  }

  public void unmuteParticipantVideo(CallId callId, String userId) throws TelephonyServiceException
  {
    ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));    
  }
  

  /**
   * Forwards to addModerator(CallId, String), which has no body in this class. Unlike
   * removeModerator, there is no default refusal here, so the concrete provider supplies that
   * overload.
   */
  public void addModerator(com.ibm.collaboration.realtime.telephony.service.CallId callId, String userId) throws TelephonyServiceException
  {
    addModerator((CallId)callId, userId);
  }
}
