package com.ibm.collaboration.realtime.telephony.service;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;

import org.eclipse.swt.widgets.Canvas;

/**
 * Base for video chat providers. setVideoPort and starting or stopping each video side reject by
 * default. startVideo, stopVideo, the video player and the device controller get no default here,
 * so subclasses must implement them.
 */
public abstract class AbstractVideoChatServiceProvider
  extends AbstractVoiceChatServiceProvider
  implements VideoChatServiceProvider {
  //************************************************************************
  //Public methods
  //************************************************************************
  public void setVideoPort(
                           String videoPort)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  /**
   * Rejects whatever canvas is given, so a null canvas gets the same exception as a valid one.
   */
  public void startLocalVideo(
                              CallId callId,
                              Canvas canvas)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void startRemoteVideo(
                               CallId callId,
                               Canvas canvas)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void stopLocalVideo(
                             CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

  public void stopRemoteVideo(
                              CallId callId)
      throws TelephonyServiceException {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }
}
