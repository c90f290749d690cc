package com.ibm.collaboration.realtime.meeting;

/**
 * A tool used inside a meeting.
 */
public interface Tool {

	public MediaInfo getMediaInfo();

	public Meeting getMeeting();
}
