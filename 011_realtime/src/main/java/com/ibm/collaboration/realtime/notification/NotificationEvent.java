/*
 * Wraps a received Notification as the event source, together with the sending participant and a
 * flag telling whether the receiver may answer.
 */
package com.ibm.collaboration.realtime.notification;

import java.util.EventObject;

import com.ibm.collaboration.realtime.meeting.MeetingParticipant;

/**
 * An announcement arrived from another user.
 */
public class NotificationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final MeetingParticipant sender;
	private final boolean responseAllowed;

	public NotificationEvent(Notification notification, MeetingParticipant sender, boolean responseAllowed) {
		super(notification);
		this.sender = sender;
		this.responseAllowed = responseAllowed;
	}

	public Notification getNotification() {
		// The cast holds because the constructor passes the Notification to EventObject, which
		// throws IllegalArgumentException on a null source.
		return (Notification) getSource();
	}

	public MeetingParticipant getSender() {
		return sender;
	}

	public boolean isResponseAllowed() {
		return responseAllowed;
	}
}
