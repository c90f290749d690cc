/*
 * Thrown by SametimeEventListenerFactory when a listener's class is missing from the table, cannot
 * be created, or is no listener.
 */
package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;

public class InvalidEventListenerException extends SametimeException {
	private static final long serialVersionUID = 1L;

	public InvalidEventListenerException(String message) {
		super(message);
	}

	public InvalidEventListenerException(String message, Throwable cause) {
		super(message, cause);
	}
}
