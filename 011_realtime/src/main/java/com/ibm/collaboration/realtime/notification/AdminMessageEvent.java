package com.ibm.collaboration.realtime.notification;

import java.util.EventObject;

/**
 * A message from the community server's administrator.
 */
public class AdminMessageEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public AdminMessageEvent(String message) {
		super(message);
	}

	public String getMessage() {
		return (String) getSource();
	}
}
