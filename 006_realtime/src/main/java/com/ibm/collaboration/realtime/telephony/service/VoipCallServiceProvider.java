package com.ibm.collaboration.realtime.telephony.service;

import com.ibm.collaboration.realtime.telephony.AudioDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;

/**
 * Defines the Java interface that must be implemented by any VoIP call service provider.
 */
public interface VoipCallServiceProvider 
    extends VoiceChatServiceProvider {

  //************************************************************************
  //Public methods
  //************************************************************************

  /**
   * This method programmatically identifies system audio device operations
   * @return AudioDeviceController object to use for audio device operations.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public AudioDeviceController getAudioDeviceController()
      throws TelephonyServiceException;

  /**
   * This method programmatically identifies the duration of a given audio file for playback.
   * @param audioFile The audio file to use.
   * @return The audio file play back duration in milliseconds.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public long getAudioFileDuration(String audioFile)
      throws TelephonyServiceException;

  /**
   * This method programmatically identifies the supported audio file play back file types.
   * @return Supported audio file types.
   * @throws TelephonyServiceException if the the operation failed.
   */

  public List getSupportedPlayingFileTypes()
      throws TelephonyServiceException;

  /**
   * This method programmatically identifies if an audio file is playing on a given live call.
   * @param callId The non-null callId associated with the call.
   * @return Boolean response as to whether audio file is playing on a given live call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public boolean isAudioFilePlaying(CallId callId)
      throws TelephonyServiceException;

  /**
   * This method pauses a currently running audio file play back.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void pauseAudioFile(CallId callId)
      throws TelephonyServiceException;

  /**
   * This method plays an audio file on a given call from the beginning for full length or until stopped by request.
   * @param callId The non-null callId associated with the call.
   * @param audioFile The audio file to use.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void playAudioFile(CallId callId,
                            String audioFile)
      throws TelephonyServiceException;

  /**
   * This resumes a currently paused audio file play back.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void resumeAudioFile(CallId callId)
      throws TelephonyServiceException;

  /**
   * This method stops a currently running audio file play back.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void stopAudioFile(CallId callId)
      throws TelephonyServiceException;
}
