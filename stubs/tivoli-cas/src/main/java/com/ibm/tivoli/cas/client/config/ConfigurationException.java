// Stand-in for the common agent services client: written from its callers (they call methods that
// declare it without catching or declaring it, so it is unchecked).
package com.ibm.tivoli.cas.client.config;

public class ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
