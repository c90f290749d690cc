/*
 * Event handed to SelfListener.myStatusChanged, carrying the Self, the new status and its
 * description.
 */
package com.ibm.collaboration.realtime;

import java.util.EventObject;

/**
 * My status changed.
 */
public class SelfStatusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so an event read back from serialized form has a null Self.
	 */
	private final transient Self self;

	private final String status;

	private final String statusDescription;

	public SelfStatusEvent(Object source, Self self, String status, String statusDescription) {
		super(source);
		this.self = self;
		this.status = status;
		this.statusDescription = statusDescription;
	}

	public Self getSelf() {
		return self;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}
}
