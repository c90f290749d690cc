/*
 * Checked exception for calendar operations. It can carry an integer error code, compared against
 * the constants below, and any object the caller should inspect.
 */
package com.ibm.collaboration.realtime.calendar.common.exception;

@SuppressWarnings("serial")
public class CalendarException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int NO_PASSWORD_EXCEPTION = 1;
	public static final int INVALID_PASSWORD_EXCEPTION = 2;
	public static final int NO_PARTICIPANT_ID = 3;
	public static final int NO_NATIVE_SUPPORT_INSTALLED_EXCEPTION = 4;
	public static final int NOT_IMPLEMENTED_EXCEPTION = 5;
	public static final int TEMPORARY_RESOURCE_NOT_AVAILABLE = 6;

	/**
	 * Stays -1 with the no-argument or message-only constructors, which lies outside the defined
	 * codes 1 to 6.
	 */
	private int errorCode = -1;
	/**
	 * Stays null unless the three-argument constructor or the setter supplies one.
	 */
	private Object errorObject = null;

	public CalendarException() {
		super();
	}

	public CalendarException(String message) {
		super(message);
	}

	public CalendarException(String message, int errorCode) {
		super(message);
		setErrorCode(errorCode);
	}

	public CalendarException(String message, int errorCode, Object object) {
		super(message);
		setErrorCode(errorCode);
		setErrorObject(object);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Object getErrorObject() {
		return errorObject;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorObject(Object errorObject) {
		this.errorObject = errorObject;
	}
}
