package com.ibm.esupport.sec.accounts;

/**
 * No credentials could be had: none are kept and the user gave none.
 */
public class CredentialsUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public CredentialsUnavailableException(String message) {
		super(message);
	}
}
