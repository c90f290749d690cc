package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.collaboration.realtime.webkit.SametimeException;

/**
 * Thrown when a JSON command or its content does not have the expected form.
 */
public class MalformedJSONMessageException extends SametimeException {

	private static final long serialVersionUID = 1L;

	public MalformedJSONMessageException(String message) {
		super(message);
	}
}
