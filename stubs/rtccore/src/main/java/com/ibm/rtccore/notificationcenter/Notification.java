// Stand-in for the meeting-server client toolkit: a notification posted through a NotificationCenter.
package com.ibm.rtccore.notificationcenter;

public class Notification {

	private final Object sender;
	private final String type;
	private final Object data;

	public Notification(Object sender, String type, Object data) {
		this.sender = sender;
		this.type = type;
		this.data = data;
	}

	public Object getSender() {
		return sender;
	}

	public String getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
