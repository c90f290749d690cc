package com.ibm.collaboration.realtime.telephony.service;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;

/**
 * Base for voice chat providers. Only setAudioPort gets a rejecting default;
 * getVoiceChatDeviceController is left to subclasses.
 */
public abstract class AbstractVoiceChatServiceProvider 
    extends AbstractCallServiceProvider 
    implements VoiceChatServiceProvider {

  //************************************************************************
  //Public methods
  //************************************************************************

  public void setAudioPort(
                            String audioPort)
      throws TelephonyServiceException
  {
    // Optionally implements the corresponding capability
    ExceptionThrower.throwServiceException(
        new UnsupportedCapabilityException(
            Errors.unsupported_capability));
  }

}
