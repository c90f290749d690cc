/*
 * Links one watched person to the session's presence service. subscribe fetches the person's
 * document from the service, registers this person as its listener, and only then asks the service
 * to watch the key. Each change the document reports arrives through documentChanged, and dispatch
 * turns it into a call on every registered PersonListener. The document and the subscribed flag
 * are guarded by this object's monitor, while service calls and listener calls run outside it.
 * unsubscribe drops the registration but keeps the document, so the getters still answer from it.
 */
package com.ibm.collaboration.realtime.presence.person;

import java.util.Vector;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.PresenceServiceImpl;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocumentListener;
import com.ibm.collaboration.realtime.presence.SubscribeEvent;

/**
 * A person whose presence is watched in one session. Subscribing asks the session's presence
 * service to watch the person; its document's changes reach the person listeners.
 */
public class Person implements PersonDocumentListener {

	private final PresentityKey key;
	private final RtcSession session;
	/**
	 * Null until subscribe or the three-argument constructor sets it; while it is null the getters
	 * return an empty name, null or an empty array.
	 */
	private PersonDocument document;
	private boolean subscribed;
	private final Vector listeners = new Vector();

	public Person(PresentityKey key, RtcSession session) {
		this.key = key;
		this.session = session;
	}

	/**
	 * A person shown through a document that is already watched (a member of a watched group).
	 */
	public Person(PresentityKey key, RtcSession session, PersonDocument document) {
		// Registers with the document at once but leaves subscribed false, so changes arrive
		// without calling subscribe.
		this(key, session);
		this.document = document;
		document.addDocumentListener(this);
	}

	public PresentityKey getKey() {
		return key;
	}

	public RtcSession getSession() {
		return session;
	}

	public String getDisplayName() {
		return document == null ? "" : document.getDisplayName(); //$NON-NLS-1$
	}

	public PersonContact getContact(String contactId) {
		return document == null ? null : document.getContact(contactId);
	}

	public PersonContact[] getContacts() {
		return document == null ? new PersonContact[0] : document.getContacts();
	}

	public synchronized boolean isSubscribed() {
		return subscribed;
	}

	public void subscribe() {
		// The cast requires the session's presence service to be PresenceServiceImpl; any other
		// implementation throws ClassCastException here.
		PresenceServiceImpl service = (PresenceServiceImpl) session.getPresenceService();
		synchronized (this) {
			document = service.getPersonDocument(key);
			// Registering before the service subscribes means the changes the subscription
			// triggers already find this person among the document's listeners.
			document.addDocumentListener(this);
			subscribed = true;
		}
		// Runs outside the lock, so this person's monitor is not held while the service works.
		service.subscribe(key);
	}

	public void unsubscribe() {
		PresenceServiceImpl service = (PresenceServiceImpl) session.getPresenceService();
		synchronized (this) {
			subscribed = false;
			if (document != null) {
				// The document reference is kept, so getDisplayName and getContacts go on
				// answering from the last known data.
				document.removeDocumentListener(this);
			}
		}
		service.unsubscribe(key);
		// After the key is unsubscribed, the service's presentity listener for it is removed as
		// well.
		service.removePresentityListener(key);
	}

	public synchronized void addPersonListener(PersonListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removePersonListener(PersonListener listener) {
		listeners.remove(listener);
	}

	public void documentChanged(PersonDocument doc, int type, PersonContact contact, Object capKey, String value) {
		Object[] l;
		synchronized (this) {
			// Copying under the lock lets listeners add or remove listeners during delivery, and
			// keeps the monitor free while listener code runs.
			l = listeners.toArray();
		}
		for (int i = 0; i < l.length; i++) {
			dispatch(this, (PersonListener) l[i], type, contact, capKey, value);
		}
	}

	/**
	 * Calls the listener method that fits the document change.
	 */
	static void dispatch(Person person, PersonListener l, int type, PersonContact contact, Object capKey,
			String value) {
		// Each change type maps to one listener method and a fresh event whose source and person
		// are both the given person; any other type is dropped. For example, CAPABILITY_REMOVED
		// with capKey "x" calls capabilityRemoved with key "x" and value "".
		switch (type) {
		case TURNED_ONLINE:
			l.turnedOnline(new PersonEvent(person, person));
			break;
		case TURNED_OFFLINE:
			l.turnedOffline(new PersonEvent(person, person));
			break;
		case CONTACT_ADDED:
			l.contactAdded(new ContactEvent(person, person, contact));
			break;
		case CONTACT_REMOVED:
			l.contactRemoved(new ContactRemovedEvent(person, person, contact));
			break;
		case STATUS_CHANGED:
			l.statusChanged(new ContactStatusEvent(person, person, contact));
			break;
		case LOCATION_CHANGED:
			l.locationChanged(new ContactLocationEvent(person, person, contact));
			break;
		case LOCATION_REMOVED:
			l.locationRemoved(new ContactLocationEvent(person, person, contact));
			break;
		case CAPABILITY_CHANGED:
			// capKey must be a String for capability changes but an Integer for attribute changes;
			// a value of the wrong type throws ClassCastException.
			l.capabilityChanged(new ContactCapabilityEvent(person, person, contact, (String) capKey, value));
			break;
		case CAPABILITY_REMOVED:
			l.capabilityRemoved(new ContactCapabilityEvent(person, person, contact, (String) capKey, "")); //$NON-NLS-1$
			break;
		case ATTRIBUTE_CHANGED:
			l.attributeChanged(new PersonAttributeEvent(person, person, ((Integer) capKey).intValue(), value));
			break;
		case ATTRIBUTE_REMOVED:
			// Attribute removal sends a null value, unlike capability removal, which sends the
			// empty string.
			l.attributeRemoved(new PersonAttributeEvent(person, person, ((Integer) capKey).intValue(), null));
			break;
		case SUBSCRIBED:
			// A successful subscription is reported here with reason 0.
			l.subscribed(new SubscribeEvent(person, person.getKey(), 0));
			break;
		default:
			break;
		}
	}

	public String toString() {
		return "Person[" + key + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
