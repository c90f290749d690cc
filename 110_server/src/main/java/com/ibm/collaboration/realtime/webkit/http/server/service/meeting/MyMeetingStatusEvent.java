/*
 * Event for the local user's own meeting state; MeetingImpl sends reason 0 except on leaving,
 * where it passes the caller's code.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import java.util.EventObject;

public class MyMeetingStatusEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private int reason;

	public MyMeetingStatusEvent(Object source, int reason) {
		super(source);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}
}
