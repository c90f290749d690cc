package com.ibm.collaboration.realtime.notification;

/**
 * An announcement sent to or received from other users.
 */
public class Notification {

	private final String title;

	private final String message;

	public Notification(String message) {
		this(null, message);
	}

	public Notification(String title, String message) {
		this.title = title;
		this.message = message;
	}

	/** The announcement's title, or null when it has none. */
	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
