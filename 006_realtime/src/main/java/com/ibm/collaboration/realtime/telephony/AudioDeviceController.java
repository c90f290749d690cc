package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;

/**
 * AudioDeviceController represents the controlling interface for an audio device.
 * It names the capabilities for speaker volume, voice detection and alerts.
 */
public interface AudioDeviceController extends VoiceChatDeviceController {
	/**
	 * Set and get share the value "speakerVolume", so a single capability check covers both
	 * reading and setting the speaker volume.
	 */
	public static final String CAPABILITY_SET_SPEAKER_VOLUME = "speakerVolume";
	public static final String CAPABILITY_GET_SPEAKER_VOLUME = "speakerVolume";
	public static final String CAPABILITY_TOGGLE_VOICE_DETECTION = "voiceDetection";
	public static final String CAPABILITY_TOGGLE_ALERTS = "alerts";
}
