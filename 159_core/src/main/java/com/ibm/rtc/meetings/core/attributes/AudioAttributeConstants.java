/*
 * String keys for a participant's audio state: joined, speaking, muted and left, plus the
 * participant's SSRC id.
 */
package com.ibm.rtc.meetings.core.attributes;

public class AudioAttributeConstants {

	public static final String PARTICIPANT_AUDIO_JOINED = "audioJoined";
	public static final String PARTICIPANT_AUDIO_SPEAKING = "audioSpeaking";
	public static final String PARTICIPANT_AUDIO_MUTE = "audioMute";
	public static final String PARTICIPANT_AUDIO_LEFT = "audioLeft";
	public static final String PARTICIPANT_SSRC_ID = "audioSsrcId";
}
