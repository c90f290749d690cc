/*
 * Holds one person's reported presence and pushes each change to its document listeners. A
 * subclass fills _displayName and _contacts, then calls the matching notify method. Each of those
 * maps to one PersonDocumentListener type and goes through notify, which calls every listener with
 * this document, the type, a contact and an optional key and value. Listeners are added with
 * addDocumentListener and kept once each.
 */
package com.ibm.collaboration.realtime.internal.presence.person;

import java.util.Hashtable;
import java.util.Vector;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.presence.person.PersonContact;

/**
 * The presence of one person as the server reports it: display name and contacts (the default
 * contact has the empty id). The protocol driver fills it and calls the notify methods, which
 * tell the document listeners.
 */
public class PersonDocument {

	protected PresentityKey _key;
	protected RtcSession _session;
	/**
	 * Starts as the empty string rather than null.
	 */
	protected String _displayName = ""; //$NON-NLS-1$
	/** contact id to PersonContact */
	protected Hashtable _contacts = new Hashtable();
	private final Vector _listeners = new Vector();

	/**
	 * The no-argument form is followed by init, as PresenceServiceImpl does after it makes a
	 * document through the service hub.
	 */
	public PersonDocument() {
	}

	public PersonDocument(PresentityKey key, RtcSession session) {
		init(key, session);
	}

	public void init(PresentityKey key, RtcSession session) {
		_key = key;
		_session = session;
	}

	public PresentityKey getKey() {
		return _key;
	}

	public RtcSession getSession() {
		return _session;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public PersonContact getContact(String contactId) {
		return (PersonContact) _contacts.get(contactId);
	}

	public PersonContact[] getContacts() {
		return (PersonContact[]) _contacts.values().toArray(new PersonContact[0]);
	}

	/**
	 * @return true if some contact is not offline
	 */
	public boolean isOnline() {
		// Any contact whose status is set and not offline makes the person online; a null status
		// counts as offline. Example: contacts with statuses offline and away give true; no
		// contacts at all give false.
		PersonContact[] contacts = getContacts();
		for (int i = 0; i < contacts.length; i++) {
			String status = contacts[i].getStatus();
			if (status != null && !"offline".equals(status)) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * The service went down; the driver's document resets itself.
	 */
	public void serviceDown() {
		// Drops every contact without telling any listener, so isOnline returns false from here
		// on.
		_contacts.clear();
	}

	public void addDocumentListener(PersonDocumentListener listener) {
		// A listener already present by equals is not added twice, so one remove call detaches it.
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	public void removeDocumentListener(PersonDocumentListener listener) {
		_listeners.remove(listener);
	}

	protected void notify(int type, PersonContact contact, Object key, String value) {
		// Iterates a copy, so listeners may add or remove listeners, themselves included, from
		// inside documentChanged.
		Object[] l = _listeners.toArray();
		for (int i = 0; i < l.length; i++) {
			((PersonDocumentListener) l[i]).documentChanged(this, type, contact, key, value);
		}
	}

	public void notifySubscribed() {
		notify(PersonDocumentListener.SUBSCRIBED, null, null, null);
	}

	protected void notifyTurnedOnline() {
		// Online and offline events both carry the default contact, the one under the empty id, or
		// null when no such contact is stored.
		notify(PersonDocumentListener.TURNED_ONLINE, getContact(""), null, null); //$NON-NLS-1$
	}

	protected void notifyTurnedOffline() {
		notify(PersonDocumentListener.TURNED_OFFLINE, getContact(""), null, null); //$NON-NLS-1$
	}

	protected void notifyContactAdded(PersonContact contact) {
		notify(PersonDocumentListener.CONTACT_ADDED, contact, null, null);
	}

	protected void notifyContactRemoved(PersonContact contact) {
		notify(PersonDocumentListener.CONTACT_REMOVED, contact, null, null);
	}

	protected void notifyStatusChanged(PersonContact contact) {
		notify(PersonDocumentListener.STATUS_CHANGED, contact, null, null);
	}

	protected void notifyLocationChanged(PersonContact contact) {
		notify(PersonDocumentListener.LOCATION_CHANGED, contact, null, null);
	}

	protected void notifyLocationRemoved(PersonContact contact) {
		notify(PersonDocumentListener.LOCATION_REMOVED, contact, null, null);
	}

	protected void notifyCapabilityChanged(PersonContact contact, String capabilityKey, String value) {
		// Capability events carry the capability key as the key; notifyCapabilityRemoved sends a
		// null value.
		notify(PersonDocumentListener.CAPABILITY_CHANGED, contact, capabilityKey, value);
	}

	protected void notifyCapabilityRemoved(PersonContact contact, String capabilityKey) {
		notify(PersonDocumentListener.CAPABILITY_REMOVED, contact, capabilityKey, null);
	}

	protected void notifyAttributeChanged(int attributeKey, String value) {
		// Attribute keys are boxed as Integer, as the listener's key parameter expects;
		// notifyAttributeRemoved sends a null value.
		notify(PersonDocumentListener.ATTRIBUTE_CHANGED, null, Integer.valueOf(attributeKey), value);
	}

	protected void notifyAttributeRemoved(int attributeKey) {
		notify(PersonDocumentListener.ATTRIBUTE_REMOVED, null, Integer.valueOf(attributeKey), null);
	}
}
