/*
 * Plain value holder for one channel's statistics. Public string fields are filled in directly,
 * and the getters return them unchanged. It adds a null-tolerant ordering by participant and
 * channel and a short text form.
 */
package com.ibm.collaboration.realtime.telephony.internal.media;

/**
 * The statistics of one audio or video channel of a call as the media framework reports them
 * (media event type 116): values are kept as the framework's text. Entries sort by participant
 * name, then by channel name.
 */
public class MediaEventMFWStatistics implements Comparable<MediaEventMFWStatistics> {

	/**
	 * Fields are public and mutable with no constructor setting them, so each starts null until
	 * assigned.
	 */
	public String strParticipantName;
	public String channelName;
	public String packetLoss;
	public String roundTripTime;
	public String videoFormat;
	public String videoFrameRate;
	public String videoRateUsed;
	public String videoPacketsLost;
	public String videoJitter;
	public String videoProtocol;
	public String audioRate;
	public String audioPacketsLost;
	public String audioJitter;
	public String audioProtocol;

	public String getStrParticipantName() {
		return strParticipantName;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getPacketLoss() {
		return packetLoss;
	}

	public String getRoundTripTime() {
		return roundTripTime;
	}

	public String getVideoFormat() {
		return videoFormat;
	}

	public String getVideoFrameRate() {
		return videoFrameRate;
	}

	public String getVideoRateUsed() {
		return videoRateUsed;
	}

	public String getVideoPacketsLost() {
		return videoPacketsLost;
	}

	public String getVideoJitter() {
		return videoJitter;
	}

	public String getVideoProtocol() {
		return videoProtocol;
	}

	public String getAudioRate() {
		return audioRate;
	}

	public String getAudioPacketsLost() {
		return audioPacketsLost;
	}

	public String getAudioJitter() {
		return audioJitter;
	}

	public String getAudioProtocol() {
		return audioProtocol;
	}

	public int compareTo(MediaEventMFWStatistics other) {
		// Orders by participant name first and uses the channel name only to break ties. equals is
		// not overridden, so two entries with the same pair compare as 0 and a sorted set keeps
		// just one.
		int result = compare(strParticipantName, other.strParticipantName);
		return result != 0 ? result : compare(channelName, other.channelName);
	}

	/**
	 * Nulls sort first and two nulls are equal: (null, "a") gives -1, ("b", null) gives 1, and
	 * ("a", "b") falls through to String.compareTo, which is negative.
	 */
	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	public String toString() {
		// Shows only name, channel, loss and round trip time; unset fields print as "null".
		return strParticipantName + "/" + channelName + " loss=" + packetLoss + " rtt=" + roundTripTime;
	}
}
