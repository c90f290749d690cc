package com.ibm.collaboration.realtime.meeting;

/**
 * Hears of meeting attribute changes.
 */
public interface MeetingAttributeListener {

	public void meetingAttributeChanged(MeetingAttributeEvent event);
}
