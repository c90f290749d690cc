package com.ibm.esupport.client.tools.pdtoolProvider;

/**
 * Outcome of a PD tool's check of a request before it is invoked.
 */
public class PDToolValidationResults {

	private final boolean valid;
	private final String message;

	public PDToolValidationResults(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}

	public boolean isValid() {
		return valid;
	}

	public String getMessage() {
		return message;
	}
}
