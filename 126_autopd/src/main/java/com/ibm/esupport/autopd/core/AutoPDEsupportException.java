/*
 * Checked exception for this package's failures; its four constructors pass a message, a cause or
 * both straight to Exception.
 */
package com.ibm.esupport.autopd.core;

public class AutoPDEsupportException extends Exception {

	private static final long serialVersionUID = 8259354836582657963L;

	public AutoPDEsupportException() {
		super();
	}

	public AutoPDEsupportException(Exception e) {
		super(e);
	}

	public AutoPDEsupportException(String message) {
		super(message);
	}

	public AutoPDEsupportException(String message, Throwable cause) {
		super(message, cause);
	}

}
