package com.ibm.collaboration.realtime.webkit;

/** A Sametime request of the web toolkit failed. */
public class SametimeException extends Exception {
	private static final long serialVersionUID = 1L;

	public SametimeException(String message) {
		super(message);
	}

	public SametimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
