package com.ibm.collaboration.realtime.im.community.credentialstore;

public class CredentialStoreException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message - The exception message
	 */
	public CredentialStoreException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param cause - The cause
	 */
	public CredentialStoreException(Exception cause) {
		// The cause's localized message becomes this exception's message; a null cause throws
		// NullPointerException here, before the superclass constructor runs.
		super(cause.getLocalizedMessage(), cause);
	}

	/**
	 * Constructor.
	 * 
	 * @param message - The exception message
	 * @param cause - The cause
	 */
	public CredentialStoreException(String message, Exception cause) {
		super(message, cause);
	}
}
