package com.ibm.collaboration.realtime.presence.person;

/**
 * A server attribute of a person changed or was removed (value null).
 */
public class PersonAttributeEvent extends PersonEvent {

	private static final long serialVersionUID = 1L;

	private final int attributeKey;
	private final String attributeValue;

	public PersonAttributeEvent(Object source, Person person, int attributeKey, String attributeValue) {
		super(source, person);
		this.attributeKey = attributeKey;
		this.attributeValue = attributeValue;
	}

	public int getAttributeKey() {
		return attributeKey;
	}

	public String getAttributeValue() {
		return attributeValue;
	}
}
