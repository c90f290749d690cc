package com.ibm.collaboration.realtime.presence.person;

import com.ibm.collaboration.realtime.Location;

/**
 * The location of a contact changed or was removed.
 */
public class ContactLocationEvent extends ContactEvent {

	private static final long serialVersionUID = 1L;

	public ContactLocationEvent(Object source, Person person, PersonContact contact) {
		super(source, person, contact);
	}

	public Location getLocation() {
		return getContact().getLocation();
	}
}
