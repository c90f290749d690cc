package com.ibm.collaboration.realtime.internal.presence.person;

import com.ibm.collaboration.realtime.presence.person.PersonContact;

/**
 * Told of each change of a person document (the person objects and group documents that show it).
 */
public interface PersonDocumentListener {

	public static final int TURNED_ONLINE = 1;
	public static final int TURNED_OFFLINE = 2;
	public static final int CONTACT_ADDED = 3;
	public static final int CONTACT_REMOVED = 4;
	public static final int STATUS_CHANGED = 5;
	public static final int LOCATION_CHANGED = 6;
	public static final int LOCATION_REMOVED = 7;
	public static final int CAPABILITY_CHANGED = 8;
	public static final int CAPABILITY_REMOVED = 9;
	public static final int ATTRIBUTE_CHANGED = 10;
	public static final int ATTRIBUTE_REMOVED = 11;
	public static final int SUBSCRIBED = 12;

	/**
	 * @param key capability key, or the attribute key as an Integer
	 * @param value the new value, or null when removed
	 */
	public void documentChanged(PersonDocument document, int type, PersonContact contact, Object key, String value);
}
