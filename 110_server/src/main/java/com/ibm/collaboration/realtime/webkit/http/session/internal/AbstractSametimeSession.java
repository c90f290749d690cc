/*
 * Serves as the session and also as its own person and group caches, so getPersonCache and
 * getGroupCache return this object. The constructor builds both factories from the shared class
 * table and passes this, so each handler or listener they create is bound to this session.
 * Attributes, the local person, the authenticated flag and both caches are read and written under
 * the session's lock. The queue and factories are fixed at construction and returned without
 * locking.
 */
package com.ibm.collaboration.realtime.webkit.http.session.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.PollMessageQueue;
import com.ibm.collaboration.realtime.webkit.http.session.CommandHandlerFactory;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeEventListenerFactory;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.GroupCache;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.ibm.collaboration.realtime.webkit.people.PersonUtil;

/**
 * State of one web user's session. It becomes authenticated once the Sametime login and the
 * services the client needs are all up.
 */
public abstract class AbstractSametimeSession implements SametimeSession, PersonCache, GroupCache {

	private final String id;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final Map<String, Person> persons = new HashMap<String, Person>();
	private final Map<String, Group> groups = new HashMap<String, Group>();
	/**
	 * Created with the session and never replaced, so every holder of it sees the same queue.
	 */
	private final PollMessageQueue queue = new PollMessageQueue();
	private final SametimeEventListenerFactory eventListenerFactory;
	private final CommandHandlerFactory commandHandlerFactory;
	private Person localPerson;
	private boolean authenticated;

	protected AbstractSametimeSession(String id, Properties classNames) {
		this.id = id;
		// Passing this before construction ends works because the factory constructors only store
		// it; handlers and listeners receive it later, when first created.
		this.eventListenerFactory = new SametimeEventListenerFactory(classNames, this);
		this.commandHandlerFactory = new CommandHandlerFactory(classNames, this);
	}

	public String getId() {
		return id;
	}

	public synchronized Object getAttribute(String name) {
		return attributes.get(name);
	}

	public synchronized void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public synchronized Person getLocalPerson() {
		return localPerson;
	}

	public synchronized void setLocalPerson(Person person) {
		this.localPerson = person;
	}

	public synchronized boolean isAuthenticated() {
		return authenticated;
	}

	public synchronized void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public PersonCache getPersonCache() {
		return this;
	}

	public GroupCache getGroupCache() {
		return this;
	}

	public PollMessageQueue getQueue() {
		return queue;
	}

	public SametimeEventListenerFactory getSametimeEventListenerFactory() {
		return eventListenerFactory;
	}

	public CommandHandlerFactory getCommandHandlerFactory() {
		return commandHandlerFactory;
	}

	// ---- PersonCache
	public boolean addPerson(Person person) {
		// Keyed by the person's own id; the two-argument form lets a caller choose another key.
		return addPerson(person.getId(), person);
	}

	public synchronized boolean addPerson(String key, Person person) {
		// True only when the key had no entry (or mapped to null); a duplicate key replaces the
		// old person and returns false.
		return persons.put(key, person) == null;
	}

	public Person getPerson(String communityId, String contactId) {
		// Finds only entries stored under the key getPersonKey builds; note that it takes the
		// contact id first and the community id second.
		return getPerson(PersonUtil.getPersonKey(contactId, communityId));
	}

	public synchronized Person getPerson(String personKey) {
		return persons.get(personKey);
	}

	// ---- GroupCache
	public boolean addGroup(Group group) {
		return addGroup(group.getId(), group);
	}

	public synchronized boolean addGroup(String groupId, Group group) {
		// Same rule as for persons: true for a new id, while a duplicate id replaces the old group
		// and returns false.
		return groups.put(groupId, group) == null;
	}

	public synchronized Group getGroup(String groupId) {
		return groups.get(groupId);
	}
}
