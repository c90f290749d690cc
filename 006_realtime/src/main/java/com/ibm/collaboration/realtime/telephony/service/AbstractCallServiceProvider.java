package com.ibm.collaboration.realtime.telephony.service;

import com.ibm.collaboration.realtime.internal.telephony.CallUtil;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;

import java.util.List;
import java.util.Properties;

/**
 * Base for call service providers. Every optional capability here rejects the request with an
 * UnsupportedCapabilityException through ExceptionThrower, so a subclass overrides only what it
 * supports. Operations such as startCall with CallOptions get no body here and stay abstract.
 */
public abstract class AbstractCallServiceProvider
    implements CallServiceProvider {

  //************************************************************************
  //Public methods
  //************************************************************************

  public int getIncomingCallTimeoutSeconds()
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));

    // Java flow analysis assumes the helper call can return, so a return value is still required.
    // Callers would see 0 only if the helper returned normally.
    return 0;
  }

  public void pauseCall(
                        CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  };

  /**
   * The communityId is never read. The default rejects every request, whatever its value.
   */
  public void requestProviderProperties(String communityId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower
        .throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
  }

  public void resumeCall(
                         CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void setIncomingCallTimeoutSeconds(
                                            int timeout)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  /**
   * Unlike the three-argument overload, this default succeeds silently instead of rejecting.
   * Callers cannot tell from it whether an endpoint was applied.
   */
  public void setPreferredEndpoint(
      EndpointDescriptor preferredEndpoint,
      EndpointDescriptor alternateEndpoint)
          throws TelephonyServiceException
  {
    // Does nothing by default
  }

  public void alternateCall(
                            CallId activeCallId,
                            CallId pausedCallId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public MediaPlayer getAudioPlayer(
                                    CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
    // Java requires this return after a call it cannot prove ends the method. Callers get null
    // only if the helper returns normally.
    return null;
  }

  /**
   * Returns null rather than rejecting. Callers must treat null as "no recording file types" and
   * not wait for an exception.
   */
  public List getAudioRecordingFileTypes()
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    return null;
  }

  public PhoneDeviceController getPhoneDeviceController()
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
    // As in getAudioPlayer, the null return is reached only if the helper returns normally.
    return null;
  }

  public Object executeCommand(
                               String commandId,
                               Object options,
                               CallId callId,
                               String participantId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
    // As in getAudioPlayer, the null return is reached only if the helper returns normally.
    return null;
  }

  /**
   * The callId is ignored by default, so support is decided per provider, not per call. Override
   * this to answer per call.
   */
  public boolean isCapabilitySupported(
                                       String capability,
                                       CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    return isCapabilitySupported(capability);
  }

  public void lockCall(
                       CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  /**
   * The first argument is the incoming call's connectionId string, not a CallId.
   */
  public void redirectIncomingCall(
                                   String callId,
                                   Address destination)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void requestParticipantUnmute(
                                       CallId callId,
                                       String participantId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void sendDtmfDigits(
                             CallId callId,
                             String digits)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void sendDtmfEvent(
                            CallId callId,
                            int event)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void silenceParticipant(
                                 CallId callId,
                                 String participantId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void startRecording(
                             CallId callId,
                             CallRecordingOptions options)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void stopRecording(
                            CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void transferCall(
                           CallId callId,
                           Address destination)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void unlockCall(
                         CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  /**
   * Converts the Properties with CallUtil.getOptionsFromProperties and delegates to the
   * CallOptions overload, so a subclass writes the call logic once. Overriding this form skips
   * that conversion.
   */
  public void connectCall(CallId callId,
                          Properties properties)
                              throws TelephonyServiceException {
    connectCall(callId, CallUtil.getOptionsFromProperties(properties));
  }

  public CallId connectIncomingCall(String connectionId,
                                    Properties properties)
                                        throws TelephonyServiceException {
    // Same conversion as connectCall. The returned CallId comes straight from the CallOptions
    // overload.
    return connectIncomingCall(connectionId, CallUtil.getOptionsFromProperties(properties));
  }

  public CallId startCall(List addresses, Properties properties)
      throws TelephonyServiceException {
    // Same conversion as connectCall. The address list is passed through unchanged.
    return startCall(addresses, CallUtil.getOptionsFromProperties(properties));
  }

  //************************************************************************
  //CallServiceProvider interface methods
  //************************************************************************

  public List getEndpoints() throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
    // As in getAudioPlayer, the null return is reached only if the helper returns normally.
    return null;
  }

  public void leaveCall(CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void saveEndpoints(List endpoints)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void mergeCalls(CallId callId1,
                         CallId callId2)
                             throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  /**
   * Rejects by default, while the two-argument overload is a no-op. The setAlways flag is never
   * examined here.
   */
  public void setPreferredEndpoint(
      EndpointDescriptor preferredEndpoint,
      EndpointDescriptor alternateEndpoint,
      boolean setAlways)
          throws TelephonyServiceException
  {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

}
