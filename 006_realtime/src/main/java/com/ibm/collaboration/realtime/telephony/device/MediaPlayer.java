package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Plays media (for example an audio file) on a call or on the local devices.
 */
public interface MediaPlayer
{
	public void play(String filename) throws TelephonyServiceException;
}
