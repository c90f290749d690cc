package com.ibm.collaboration.realtime.login;

/**
 * Thrown by a login service when a login cannot be started; the cause says why.
 */
public class LoginException extends Exception {

	static final long serialVersionUID = 1L;

	public LoginException(Throwable cause) {
		super(cause);
	}
}
