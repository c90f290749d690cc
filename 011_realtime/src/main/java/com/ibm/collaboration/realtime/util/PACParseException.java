package com.ibm.collaboration.realtime.util;

/**
 * A proxy auto-configuration (PAC) file could not be read or understood.
 */
public class PACParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public PACParseException(String message) {
		super(message);
	}

	public PACParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
