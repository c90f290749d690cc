package com.ibm.esupport.resourcemanager.exceptions;

/**
 * The resource manager's endpoint properties file is missing or cannot be read.
 */
public class ISAMissingEPPropertiesException extends Exception {

	private static final long serialVersionUID = 1L;

	public ISAMissingEPPropertiesException(String message, Throwable cause) {
		super(message, cause);
	}
}
