package com.ibm.collaboration.realtime.ui;

/**
 * Thrown when a page of the identity provider does not hold the single form of SAML post data
 * that is looked for.
 */
public class SAMLParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAMLParseException(String message) {
		super(message);
	}
}
