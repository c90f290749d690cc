/*
 * Checked exception declared by the registry's lookup and by ToolsInfo.getToolContextPath when no
 * tool matches an id; constructors only forward message and cause.
 */
package com.ibm.esupport.client.tools;

public class MissingRegistrationException extends Exception {

	private static final long serialVersionUID = 6159925728215259585L;

	public MissingRegistrationException() {
	}

	public MissingRegistrationException(String message) {
		super(message);
	}

	public MissingRegistrationException(String message, Throwable cause) {
		super(message, cause);
	}

	public MissingRegistrationException(Throwable cause) {
		super(cause);
	}
}
