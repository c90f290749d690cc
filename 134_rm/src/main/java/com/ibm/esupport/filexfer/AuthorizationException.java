package com.ibm.esupport.filexfer;

/**
 * The user may not perform the operation on the remote side.
 */
public class AuthorizationException extends AccessDeniedException {

	private static final long serialVersionUID = 1L;

	public AuthorizationException() {
		super();
	}

	public AuthorizationException(Throwable cause) {
		super(cause);
	}

	public AuthorizationException(String message) {
		super(message);
	}
}
