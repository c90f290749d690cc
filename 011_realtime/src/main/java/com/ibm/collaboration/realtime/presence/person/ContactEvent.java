/*
 * Base event for a change to one contact of a person, adding that contact to the source and person
 * held by PersonEvent.
 */
package com.ibm.collaboration.realtime.presence.person;

/**
 * An event about one contact of a person.
 */
public class ContactEvent extends PersonEvent {

	private static final long serialVersionUID = 1L;

	private final PersonContact contact;

	public ContactEvent(Object source, Person person, PersonContact contact) {
		super(source, person);
		this.contact = contact;
	}

	public PersonContact getContact() {
		return contact;
	}

	/**
	 * A null contact yields the empty string, the id the default contact uses, so callers need no
	 * null check.
	 */
	public String getContactId() {
		return contact == null ? "" : contact.getContactId(); //$NON-NLS-1$
	}
}
