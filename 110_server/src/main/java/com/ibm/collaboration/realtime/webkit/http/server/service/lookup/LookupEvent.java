package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import java.util.EventObject;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * Result of a name lookup. Type 1: the name resolved to the persons; type 2: the failed names
 * did not resolve; type 3: the name matched several persons.
 */
public class LookupEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private int type;
	private String lookupName;
	private Person[] persons;
	private String[] failedNames;

	public LookupEvent(Object source, int type, String lookupName, Person[] persons) {
		super(source);
		this.type = type;
		this.lookupName = lookupName;
		this.persons = persons;
	}

	public LookupEvent(Object source, int type, String[] failedNames) {
		super(source);
		this.type = type;
		this.failedNames = failedNames;
	}

	public int getType() {
		return type;
	}

	public String getLookupName() {
		return lookupName;
	}

	public Person[] getPersons() {
		return persons;
	}

	public String[] getFailedNames() {
		return failedNames;
	}
}
