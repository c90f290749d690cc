package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

/**
 * Told when voice activity starts or stops on an audio channel. A listener implements one of the
 * two forms: the one without a direction hears both directions alike.
 */
public interface VoiceActivityListener {

	/** Where the voice is: heard from the other side (playout) or spoken into the microphone (record). */
	public enum Direction {
		PLAYOUT, RECORD
	}

	public default void vadDetection(int channel, boolean talking) {
		vadDetection(channel, talking, Direction.PLAYOUT);
	}

	public default void vadDetection(int channel, boolean talking, Direction direction) {
		vadDetection(channel, talking);
	}
}
