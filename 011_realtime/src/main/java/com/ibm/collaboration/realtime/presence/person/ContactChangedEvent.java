package com.ibm.collaboration.realtime.presence.person;

/**
 * An event about one contact of a person.
 */
public class ContactChangedEvent extends ContactEvent {

	private static final long serialVersionUID = 1L;

	public ContactChangedEvent(Object source, Person person, PersonContact contact) {
		super(source, person, contact);
	}
}
