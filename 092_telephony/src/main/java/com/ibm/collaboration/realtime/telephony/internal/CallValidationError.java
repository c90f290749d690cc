package com.ibm.collaboration.realtime.telephony.internal;

/**
 * Why a call validator refused a person or a call; handed to the CallValidationHandler.
 */
public class CallValidationError {

	private final String _message;

	public CallValidationError(String message) {
		_message = message;
	}

	public String getMessage() {
		return _message;
	}
}
