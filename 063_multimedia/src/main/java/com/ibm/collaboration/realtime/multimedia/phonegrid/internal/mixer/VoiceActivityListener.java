package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

/**
 * Told when voice activity starts or stops on an audio channel.
 */
public interface VoiceActivityListener {

	public void vadDetection(int channel, boolean talking);
}
