package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * My own state in a meeting changed (joined, left, join failed).
 */
public class MyMeetingStatusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int reason;

	public MyMeetingStatusEvent(Meeting meeting, int reason) {
		super(meeting);
		this.reason = reason;
	}

	public Meeting getMeeting() {
		return (Meeting) getSource();
	}

	public int getReason() {
		return reason;
	}
}
