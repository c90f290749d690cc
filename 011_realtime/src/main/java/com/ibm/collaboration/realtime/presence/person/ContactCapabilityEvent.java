package com.ibm.collaboration.realtime.presence.person;

/**
 * A capability of a contact changed or was removed (value empty: the client's events carry their
 * changed capabilities in tables, which hold no null).
 */
public class ContactCapabilityEvent extends ContactEvent {

	private static final long serialVersionUID = 1L;

	private final String capabilityKey;
	private final String capabilityValue;

	public ContactCapabilityEvent(Object source, Person person, PersonContact contact, String capabilityKey,
			String capabilityValue) {
		super(source, person, contact);
		this.capabilityKey = capabilityKey;
		this.capabilityValue = capabilityValue;
	}

	public String getCapabilityKey() {
		return capabilityKey;
	}

	public String getCapabilityValue() {
		return capabilityValue;
	}
}
