/*
 * Passes the presence of a group's members on to every PersonGroup that shows this group. A
 * subclass keeps one person document per member in _activePersons. This class listens on those
 * documents, wraps each changed document in a new Person and hands it to each attached group's
 * memberChanged. Subscribed and snapshot events go straight to each group's listeners. Groups are
 * attached with addGroup and kept once each.
 */
package com.ibm.collaboration.realtime.internal.presence.group;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocumentListener;
import com.ibm.collaboration.realtime.presence.SubscribeEvent;
import com.ibm.collaboration.realtime.presence.person.Person;
import com.ibm.collaboration.realtime.presence.person.PersonContact;
import com.ibm.collaboration.realtime.presence.person.PersonGroup;
import com.ibm.collaboration.realtime.presence.person.PersonGroupEvent;
import com.ibm.collaboration.realtime.presence.person.PersonGroupListener;

/**
 * The members of one watched group as the server reports them: a person document per member
 * (in _activePersons). The protocol driver fills it; the changes reach the groups' listeners.
 */
public class PersonGroupDocument implements PersonDocumentListener {

	protected PresentityKey _key;
	protected RtcSession _session;
	/** PresentityKey to PersonDocument of each member */
	protected Hashtable _activePersons = new Hashtable();
	/**
	 * Groups showing this document; the callbacks iterate a toArray copy, so a group removed
	 * during a callback still gets the current event.
	 */
	private final Vector _groups = new Vector();

	public void init(PresentityKey key, RtcSession session) {
		_key = key;
		_session = session;
	}

	public PresentityKey getKey() {
		return _key;
	}

	public void addGroup(PersonGroup group) {
		if (!_groups.contains(group)) {
			_groups.add(group);
		}
	}

	public void removeGroup(PersonGroup group) {
		_groups.remove(group);
	}

	private PersonGroup[] groups() {
		return (PersonGroup[]) _groups.toArray(new PersonGroup[0]);
	}

	/**
	 * @return a person for each member that is online
	 */
	public synchronized Person[] getOnlineMembers() {
		// Builds a new Person for each online member on every call and holds this object's lock
		// while it walks _activePersons; when no member is online, the array is empty.
		ArrayList online = new ArrayList();
		for (Enumeration e = _activePersons.elements(); e.hasMoreElements();) {
			PersonDocument doc = (PersonDocument) e.nextElement();
			if (doc.isOnline()) {
				online.add(new Person(doc.getKey(), _session, doc));
			}
		}
		return (Person[]) online.toArray(new Person[online.size()]);
	}

	public void notifySubscribed() {
		PersonGroup[] g = groups();
		for (int i = 0; i < g.length; i++) {
			PersonGroupListener[] l = g[i].getPersonGroupListeners();
			for (int j = 0; j < l.length; j++) {
				// Every listener of every attached group gets a subscribed event with this group's
				// key and reason 0.
				l[j].subscribed(new SubscribeEvent(g[i], _key, 0));
			}
		}
	}

	protected void sendOnlineEvent(Person person) {
		PersonGroup[] g = groups();
		for (int i = 0; i < g.length; i++) {
			// Passes the person's default contact, the one stored under the empty id.
			g[i].memberChanged(person, TURNED_ONLINE, person.getContact(""), null, null); //$NON-NLS-1$
		}
	}

	protected void sendSnapshotEvent(Person[] persons) {
		PersonGroup[] g = groups();
		for (int i = 0; i < g.length; i++) {
			PersonGroupListener[] l = g[i].getPersonGroupListeners();
			for (int j = 0; j < l.length; j++) {
				l[j].groupSnapshotReceived(new PersonGroupEvent(g[i], persons));
			}
		}
	}

	/**
	 * A member's document changed: the groups' listeners hear of it.
	 */
	public void documentChanged(PersonDocument document, int type, PersonContact contact, Object key, String value) {
		// Each change gets its own Person wrapper over the document, and that wrapper is taken off
		// the document's listeners before any group hears of the change.
		Person member = new Person(document.getKey(), _session, document);
		document.removeDocumentListener(member);
		PersonGroup[] g = groups();
		for (int i = 0; i < g.length; i++) {
			g[i].memberChanged(member, type, contact, key, value);
		}
	}
}
