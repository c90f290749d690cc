/*
 * Links one server group to the session's presence service. subscribe fetches the group's
 * document, registers the group on it, and then asks the service to watch the key; after that the
 * document reports member changes through memberChanged. Listener calls go to a copy of the
 * listener list taken under the group's monitor, and service calls run outside that monitor.
 */
package com.ibm.collaboration.realtime.presence.person;

import java.util.Vector;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.PresenceServiceImpl;
import com.ibm.collaboration.realtime.internal.presence.group.PersonGroupDocument;

/**
 * A server group whose members' presence is watched in one session.
 */
public class PersonGroup {

	private final PresentityKey key;
	private final RtcSession session;
	/**
	 * Null until subscribe sets it; until then getOnlineMembers returns an empty array.
	 */
	private PersonGroupDocument document;
	private boolean subscribed;
	private final Vector listeners = new Vector();

	public PersonGroup(PresentityKey key, RtcSession session) {
		this.key = key;
		this.session = session;
	}

	public PresentityKey getKey() {
		return key;
	}

	public RtcSession getSession() {
		return session;
	}

	public synchronized boolean isSubscribed() {
		return subscribed;
	}

	public Person[] getOnlineMembers() {
		return document == null ? new Person[0] : document.getOnlineMembers();
	}

	public void subscribe() {
		PresenceServiceImpl service = (PresenceServiceImpl) session.getPresenceService();
		synchronized (this) {
			document = service.getGroupDocument(key);
			document.addGroup(this);
			subscribed = true;
		}
		service.subscribeOnGroup(key);
	}

	public void unsubscribe() {
		PresenceServiceImpl service = (PresenceServiceImpl) session.getPresenceService();
		synchronized (this) {
			subscribed = false;
			if (document != null) {
				// The document reference is kept, so getOnlineMembers still answers after
				// unsubscribing.
				document.removeGroup(this);
			}
		}
		service.unsubscribeGroup(key);
		service.removeGroupListener(key);
	}

	public synchronized void addPersonGroupListener(PersonGroupListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removePersonGroupListener(PersonGroupListener listener) {
		listeners.remove(listener);
	}

	public synchronized PersonGroupListener[] getPersonGroupListeners() {
		// Builds a new array on each call, so callers can iterate while listeners are added or
		// removed.
		return (PersonGroupListener[]) listeners.toArray(new PersonGroupListener[listeners.size()]);
	}

	/**
	 * Tells the group listeners of a change of one member.
	 */
	public void memberChanged(Person member, int type, PersonContact contact, Object capKey, String value) {
		PersonGroupListener[] l = getPersonGroupListeners();
		for (int i = 0; i < l.length; i++) {
			// Each event names the member, not the group, as both source and person, so a group
			// listener tells members apart by getPerson.
			Person.dispatch(member, l[i], type, contact, capKey, value);
		}
	}
}
