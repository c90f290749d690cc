package com.ibm.collaboration.realtime.contacts.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of one stored list (local file or server copy), with the time the list was last
 * saved and whether loading it changed it.
 */
class ContactsList {

	private String lastUpdated;
	private List<Contact> contacts = new ArrayList<Contact>();
	private boolean modifiedWhenLoaded;

	String getLastUpdated() {
		return lastUpdated;
	}

	void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	List<Contact> getContacts() {
		return contacts;
	}

	void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	void addContact(Contact contact) {
		contacts.add(contact);
	}

	int size() {
		return contacts.size();
	}

	boolean isEmpty() {
		return contacts.isEmpty();
	}

	boolean isModifiedWhenLoaded() {
		return modifiedWhenLoaded;
	}

	void setIsModifiedWhenLoaded(boolean modified) {
		modifiedWhenLoaded = modified;
	}
}
