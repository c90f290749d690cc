/*
 * Configuration error declared by the tools registry's register method for a registration it
 * already holds; each constructor just forwards message and cause upward.
 */
package com.ibm.esupport.client.tools;

public class DuplicateRegistrationException extends ConfigurationException {

	private static final long serialVersionUID = -2036794707768231767L;

	public DuplicateRegistrationException() {
		super();
	}

	public DuplicateRegistrationException(String message) {
		super(message);
	}

	public DuplicateRegistrationException(String message, Throwable cause) {
		super(message, cause);
	}

	public DuplicateRegistrationException(Throwable cause) {
		super(cause);
	}

}
