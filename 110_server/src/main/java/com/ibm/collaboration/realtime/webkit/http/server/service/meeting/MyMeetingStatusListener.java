package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/** Receives the local user's own state in a meeting. */
public interface MyMeetingStatusListener {
	public void joinFailed(MyMeetingStatusEvent e);

	public void joined(MyMeetingStatusEvent e);

	public void left(MyMeetingStatusEvent e);

	public void sessionCreated(MyMeetingStatusEvent e);

	public void upgradedToNWay(MyMeetingStatusEvent e);
}
