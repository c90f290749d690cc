package com.ibm.collaboration.realtime.telephony.service;

import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Defines the Java interface that must be implemented by any voice chat service provider.
 */
public interface VoiceChatServiceProvider 
    extends CallServiceProvider {

  /**
   * Holds "com.ibm.collaboration.realtime.telephony.service.VoiceChatServiceProvider".
   * VideoChatServiceProvider declares its own SERVICE_TYPE, which hides this one.
   */
  public static final String SERVICE_TYPE =
     VoiceChatServiceProvider.class.getName();
  
  //************************************************************************
  //Public methods
  //************************************************************************

  public VoiceChatDeviceController getVoiceChatDeviceController()
      throws TelephonyServiceException;
  
  /**
   * This method will use an existing audio UDP port.
   * If not called then any available UDP port will be used.
   * @param audioPort String value of an audio UDP port as continuous integral numerals without commas.
   * @throws TelephonyServiceException if the the operation failed.
   */
  public void setAudioPort(String audioPort)
      throws TelephonyServiceException;
  
}
