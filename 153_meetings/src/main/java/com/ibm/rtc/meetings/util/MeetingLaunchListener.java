package com.ibm.rtc.meetings.util;

/**
 * Listener that is asked to launch a shelf meeting.
 */
public interface MeetingLaunchListener {
	public void launchMeeting(ShelfMeeting meeting);
}
