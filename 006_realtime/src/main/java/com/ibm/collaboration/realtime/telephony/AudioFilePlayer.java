package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;

/**
 * Player for audio files. The player inherits from MediaPlayer.
 */
public interface AudioFilePlayer extends MediaPlayer {
}
