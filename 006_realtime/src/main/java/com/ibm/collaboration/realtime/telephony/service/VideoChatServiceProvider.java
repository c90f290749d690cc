package com.ibm.collaboration.realtime.telephony.service;

import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;

import org.eclipse.swt.widgets.Canvas;

/**
 * Defines the Java interface that must be implemented by any video chat service provider.
 */
public interface VideoChatServiceProvider 
    extends VoiceChatServiceProvider {

  /**
   * Holds the fully qualified name
   * "com.ibm.collaboration.realtime.telephony.service.VideoChatServiceProvider". It hides
   * VoiceChatServiceProvider.SERVICE_TYPE, so the value read depends on which interface names the
   * constant.
   */
  public static final String SERVICE_TYPE =
     VideoChatServiceProvider.class.getName();
 
  //************************************************************************
  //Public methods
  //************************************************************************

  /**
   * This method programmatically identifies the maximum participants allowable in a video conference call.
   * @return The maximum number of allowed video conference call participants.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public int getMaximumVideoUsers()
      throws TelephonyServiceException;


  /**
   * No default in the abstract video base, so every video provider implements this.
   */
  public MediaPlayer getVideoPlayer(CallId callId)
      throws TelephonyServiceException;

  /**
   * No default in the abstract video base. Unlike getAudioRecordingFileTypes, there is no
   * null-returning fallback.
   */
  public List getVideoRecordingFileTypes()
      throws TelephonyServiceException;
  
  /**
   * No default in the abstract video base, so every video provider supplies its own controller.
   */
  public VideoChatDeviceController getVideoChatDeviceController()
      throws TelephonyServiceException;
  
  /**
   * This method mutes video conference call participants audio.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void muteParticipantAudio(CallId callId,
                                   String participantId)
      throws TelephonyServiceException;

  /**
   * This method mutes video conference call participants video.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void muteParticipantVideo(CallId callId,
                                   String participantId)
      throws TelephonyServiceException;

  /**
   * This method will use an existing video UDP port.
   * If not called then any available UDP port will be used.
   * @param videoPort String value of a video UDP port as continuous integral numerals without commas.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void setVideoPort(String videoPort)
      throws TelephonyServiceException;
  

 
  /**
   * AbstractVideoChatServiceProvider rejects this, and startRemoteVideo, by default. The canvas
   * here is only for the local side.
   */
  public void startLocalVideo(CallId callId,
                              Canvas canvas)
      throws TelephonyServiceException;

 
  public void startRemoteVideo(CallId callId,
                               Canvas canvas)
      throws TelephonyServiceException;
 
  /**
   * Starts both sides with separate canvases. Unlike startLocalVideo and startRemoteVideo, it has
   * no rejecting default, so every video provider must implement it.
   */
  public void startVideo(CallId callId,
                         Canvas localCanvas,
                         Canvas remoteCanvas)
      throws TelephonyServiceException;
  
  /**
   * Stops local video for a call - the audio portion of the call will continue.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void stopLocalVideo(CallId callId)
      throws TelephonyServiceException;

  /**
   * Stops remote video.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void stopRemoteVideo(CallId callId)
      throws TelephonyServiceException;
  
  /**
   * Counterpart of startVideo. It also has no default in the abstract base, so every video
   * provider must implement it.
   */
  public void stopVideo(CallId callId)
      throws TelephonyServiceException;

  
  /**
   * This method unmutes video conference call participants audio.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void unmuteParticipantAudio(CallId callId,
                                     String participantId)
      throws TelephonyServiceException;

  /**
   * This method unmutes video conference call participants video.
   * @param callId The non-null callId associated with the call.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void unmuteParticipantVideo(CallId callId,
                                     String participantId)
      throws TelephonyServiceException;
}
