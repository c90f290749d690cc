package com.ibm.collaboration.realtime.meeting;

/**
 * Hears of my own state in a meeting.
 */
public interface MyMeetingStatusListener {

	public void joined(MyMeetingStatusEvent event);

	public void joinFailed(MyMeetingStatusEvent event);

	public void left(MyMeetingStatusEvent event);

	public void sessionCreated(MyMeetingStatusEvent event);

	public void upgradedToNWay(MyMeetingStatusEvent event);
}
