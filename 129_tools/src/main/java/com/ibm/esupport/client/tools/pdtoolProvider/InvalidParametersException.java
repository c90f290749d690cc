package com.ibm.esupport.client.tools.pdtoolProvider;

/**
 * Exception class to be thrown when testing a group of parameters and the test actually fails.
 */
public class InvalidParametersException extends Exception {

	/**
	 * A fixed id keeps serialized instances compatible while the class shape stays the same.
	 */
	private static final long serialVersionUID = 6363403660062929845L;

	/**
	 * Constructs an instance with the specified message.
	 * 
	 * @param message
	 *            the message
	 */
	public InvalidParametersException(String message) {
		super(message);
	}

}
