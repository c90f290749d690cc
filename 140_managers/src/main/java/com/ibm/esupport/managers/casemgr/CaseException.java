/*
 * Checked failure of a case operation, carrying the path or name involved and optionally its
 * cause.
 */
package com.ibm.esupport.managers.casemgr;

/**
 * A case operation failed.
 */
public class CaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public CaseException(String message) {
		super(message);
	}

	public CaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
