package com.ibm.collaboration.realtime;

/**
 * Thrown when a null key or value is put into a CapabilitiesList.
 */
public class NullValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public NullValueException(String message) {
		super(message);
	}
}
