/*
 * Carries a snapshot of a watched group's online members, storing and returning the given array as
 * is.
 */
package com.ibm.collaboration.realtime.presence.person;

import java.util.EventObject;

/**
 * The online members of a watched group.
 */
public class PersonGroupEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Person[] persons;

	public PersonGroupEvent(Object source, Person[] persons) {
		super(source);
		this.persons = persons;
	}

	public Person[] getPersons() {
		return persons;
	}
}
