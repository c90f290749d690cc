package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.Person;

import java.util.HashMap;

/**
 * A table row for a person. It wraps a Person, and holds further values of the row (attributes)
 * that parts add, e.g. a phone number.
 */
public class TablePerson {

	private Person person;
	private HashMap<String, String> attributes;

	public TablePerson(Person p) {
		this.person = p;
	}

	/** A row whose person is set later with setPerson. */
	public TablePerson() {
	}

	public void setPerson(Person p) {
		this.person = p;
	}

	public Person getPerson() {
		return person;
	}

	/** The person's display name; null without a person. */
	public String getName() {
		return person != null ? person.getDisplayName() : null;
	}

	public String getId() {
		return person != null ? person.getId() : null;
	}

	/**
	 * The map is created on first use. getAttribute returns null for a missing key, or when no
	 * attributes were ever added.
	 */
	public void addAttribute(String key, String value) {
		if (attributes == null) {
			attributes = new HashMap<String, String>(5);
		}
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		if (attributes == null) {
			return null;
		}
		return attributes.get(key);
	}
}
