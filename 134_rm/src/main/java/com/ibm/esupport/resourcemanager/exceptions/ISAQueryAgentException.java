package com.ibm.esupport.resourcemanager.exceptions;

/**
 * The agents could not be listed from the agent manager.
 */
public class ISAQueryAgentException extends Exception {

	private static final long serialVersionUID = 1L;

	public ISAQueryAgentException(String message, Throwable cause) {
		super(message, cause);
	}
}
