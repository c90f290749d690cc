package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Voice-Over-IP-Service Provider specific CallManager interface.
 */
public interface VoipCallManager extends CallManager {	
	
	/**
	 * Gets the user's AudioDeviceController.
	 * 
	 * @return user's AudioDeviceController
	 * @throws TelephonyServiceException
	 */
	public AudioDeviceController getAudioDeviceController()
		throws TelephonyServiceException;
}
