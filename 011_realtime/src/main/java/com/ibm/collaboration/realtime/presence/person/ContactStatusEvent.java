/*
 * Reports a contact's changed status, reading the status, its description and the icon address
 * from the contact when asked.
 */
package com.ibm.collaboration.realtime.presence.person;

/**
 * The status of a contact changed.
 */
public class ContactStatusEvent extends ContactEvent {

	private static final long serialVersionUID = 1L;

	public ContactStatusEvent(Object source, Person person, PersonContact contact) {
		super(source, person, contact);
	}

	/**
	 * Reads the contact's current value at call time rather than a copy taken when the event was
	 * made. The contact must be non-null, or this throws NullPointerException.
	 */
	public String getStatus() {
		return getContact().getStatus();
	}

	public String getStatusDescription() {
		return getContact().getStatusDescription();
	}

	public String getNetworkIconUrl() {
		return getContact().getNetworkIconUrl();
	}
}
