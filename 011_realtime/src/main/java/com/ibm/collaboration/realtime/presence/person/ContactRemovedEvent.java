package com.ibm.collaboration.realtime.presence.person;

/**
 * An event about one contact of a person.
 */
public class ContactRemovedEvent extends ContactEvent {

	private static final long serialVersionUID = 1L;

	public ContactRemovedEvent(Object source, Person person, PersonContact contact) {
		super(source, person, contact);
	}
}
