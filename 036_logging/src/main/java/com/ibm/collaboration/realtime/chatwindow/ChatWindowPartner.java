/*
 * Wraps one Person for a chat window; its id and name are null when the person is null, and
 * equality and hash follow the contact id.
 */
package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.people.Person;

/**
 * One person in a chat window.
 */
public class ChatWindowPartner {

	protected Person _person;

	public ChatWindowPartner(Person person) {
		_person = person;
	}

	public Person getPerson() {
		return _person;
	}

	public String getContactId() {
		return _person == null ? null : _person.getContactId();
	}

	public String getName() {
		return _person == null ? null : _person.getDisplayName();
	}

	/**
	 * A partner with no contact id equals nothing, not even itself; an instance of any subclass
	 * with the same id is equal.
	 */
	public boolean equals(Object obj) {
		return obj instanceof ChatWindowPartner && getContactId() != null
				&& getContactId().equals(((ChatWindowPartner) obj).getContactId());
	}

	public int hashCode() {
		return getContactId() == null ? 0 : getContactId().hashCode();
	}

	public String toString() {
		return getName();
	}
}
