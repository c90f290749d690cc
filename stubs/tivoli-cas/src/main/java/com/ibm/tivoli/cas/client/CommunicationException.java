// Stand-in for the common agent services client: written from its callers.
package com.ibm.tivoli.cas.client;

public class CommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommunicationException(String message) {
		super(message);
	}

	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
