/*
 * Base event naming the person concerned, kept apart from the source; Person.dispatch sets both to
 * the same person.
 */
package com.ibm.collaboration.realtime.presence.person;

import java.util.EventObject;

/**
 * An event about a person.
 */
public class PersonEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Person person;

	public PersonEvent(Object source, Person person) {
		super(source);
		this.person = person;
	}

	public Person getPerson() {
		return person;
	}
}
