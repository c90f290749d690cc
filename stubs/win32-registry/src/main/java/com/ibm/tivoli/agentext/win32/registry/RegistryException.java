// Stand-in for the Windows registry library (not served by any registry).
package com.ibm.tivoli.agentext.win32.registry;

/**
 * A registry key or value could not be read or written.
 */
public class RegistryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegistryException(String message) {
		super(message);
	}

	public RegistryException(String message, Throwable cause) {
		super(message, cause);
	}
}
