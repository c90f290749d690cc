/*
 * Thrown by CommandHandlerFactory when a command's class is missing from the table, cannot be
 * created, or is no handler.
 */
package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;

public class InvalidCommandException extends SametimeException {
	private static final long serialVersionUID = 1L;

	public InvalidCommandException(String message) {
		super(message);
	}

	public InvalidCommandException(String message, Throwable cause) {
		super(message, cause);
	}
}
