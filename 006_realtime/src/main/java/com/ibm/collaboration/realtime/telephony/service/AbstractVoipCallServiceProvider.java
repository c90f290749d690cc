package com.ibm.collaboration.realtime.telephony.service;

import com.ibm.collaboration.realtime.telephony.AudioDeviceController;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;

import java.util.List;

/**
 * getAudioDeviceController casts the voice chat controller. A subclass must therefore return an
 * AudioDeviceController or null from getVoiceChatDeviceController, or the cast fails with
 * ClassCastException. Unlike the other bases, the audio file defaults throw directly instead of
 * going through ExceptionThrower.
 */
public abstract class AbstractVoipCallServiceProvider 
    extends AbstractVoiceChatServiceProvider 
    implements VoipCallServiceProvider {
  
  //************************************************************************
  //Public methods
  //************************************************************************
  public AudioDeviceController getAudioDeviceController()
      throws TelephonyServiceException
  {
    // Delegates to getVoiceChatDeviceController()
    return (AudioDeviceController) getVoiceChatDeviceController();
  }

  /**
   * The interface defines the duration in milliseconds. This default never reads the file name.
   */
  public long getAudioFileDuration(
                                   String audioFile)
      throws TelephonyServiceException
  {
    throw new UnsupportedCapabilityException(
        Errors.unsupported_capability);
  }

  public List getSupportedPlayingFileTypes()
      throws TelephonyServiceException
  {
    throw new UnsupportedCapabilityException(
        Errors.unsupported_capability);
  }

  public boolean isAudioFilePlaying(
                                    CallId callId)
      throws TelephonyServiceException
  {
    throw new UnsupportedCapabilityException(
        Errors.unsupported_capability);
  }

  public void pauseAudioFile(
                             CallId callId)
      throws TelephonyServiceException
  {
    throw new UnsupportedCapabilityException(
        Errors.unsupported_capability);
  }

  public void playAudioFile(
                            CallId callId,
                            String audioFile)
      throws TelephonyServiceException
  {
    throw new UnsupportedCapabilityException(
        Errors.unsupported_capability);
  }

  public void resumeAudioFile(
                              CallId callId)
      throws TelephonyServiceException
  {
    throw new UnsupportedCapabilityException(
        Errors.unsupported_capability);
  }

  public void stopAudioFile(
                            CallId callId)
      throws TelephonyServiceException
  {
    throw new UnsupportedCapabilityException(
        Errors.unsupported_capability);
  }
}
