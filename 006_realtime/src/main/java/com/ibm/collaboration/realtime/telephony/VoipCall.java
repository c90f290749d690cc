package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Adds audio file playback and a pause check to Call; getAudioFilePlayer is documented for active
 * calls only.
 */
public interface VoipCall extends Call {

	/**
	 * Get an AudioFilePlayer instance associated with an active call. This
	 * instance should be used for playing audio files.
	 * 
	 * @return instance of AudioFilePlayer
	 * @throws TelephonyServiceException
	 */
	public AudioFilePlayer getAudioFilePlayer() throws TelephonyServiceException;
	
	
	/**
	 * Check if the call is currently paused.
	 * 
	 * @return <code>true</code> if the call is paused
	 */
	public boolean isCallPaused();
		
}
