/*
 * Signals that a command handler does not serve the HTTP method used; DispatchServlet answers it
 * with status 405.
 */
package com.ibm.collaboration.realtime.webkit.http.session;

public class UnsupportedMethodException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnsupportedMethodException() {
		super();
	}

	public UnsupportedMethodException(String message) {
		super(message);
	}

	public UnsupportedMethodException(String message, Throwable cause) {
		super(message, cause);
	}
}
