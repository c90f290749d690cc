package com.ibm.esupport.filexfer;

/**
 * The remote side did not accept the user name or password.
 */
public class AuthenticatonException extends AccessDeniedException {

	private static final long serialVersionUID = 1L;

	public AuthenticatonException() {
		super();
	}

	public AuthenticatonException(Throwable cause) {
		super(cause);
	}

	public AuthenticatonException(String message) {
		super(message);
	}
}
