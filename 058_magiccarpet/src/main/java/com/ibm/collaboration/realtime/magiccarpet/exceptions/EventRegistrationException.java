package com.ibm.collaboration.realtime.magiccarpet.exceptions;

/**
 * A checked exception, so callers must catch or declare it.
 */
public class EventRegistrationException extends Exception {
	/**
	 * <p>
	 * Constructor that has nothing in it.
	 * </p>
	 */
	public EventRegistrationException() {
		super();
		return;
	}
}
