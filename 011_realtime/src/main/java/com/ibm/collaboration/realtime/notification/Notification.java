package com.ibm.collaboration.realtime.notification;

/**
 * An announcement sent to or received from other users.
 */
public class Notification {

	private final String message;

	public Notification(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
