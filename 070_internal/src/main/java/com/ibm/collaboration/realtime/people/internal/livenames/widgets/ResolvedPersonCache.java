package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Names already resolved to a person, so a name shown again resolves without a lookup.
 */
public class ResolvedPersonCache {

	private static final ResolvedPersonCache cache = new ResolvedPersonCache();

	private final ConcurrentHashMap<String, Person> persons = new ConcurrentHashMap<String, Person>();

	private final ConcurrentHashMap<String, Long> times = new ConcurrentHashMap<String, Long>();

	public static ResolvedPersonCache getInstance() {
		return cache;
	}

	public boolean contains(String name) {
		return name != null && persons.containsKey(name);
	}

	/** Caches the person under the name, with the time it was resolved (0 when found locally). */
	public void addResolvedPerson(String name, Person person, long time) {
		if (name == null || person == null) {
			return;
		}
		persons.put(name, person);
		times.put(name, Long.valueOf(time));
	}

	/** The person the name resolved to; null when it is not cached. */
	public Person getPerson(String name) {
		return name != null ? persons.get(name) : null;
	}

	/** The person the name resolved to in a community on the host; null otherwise. */
	public Person getPerson(String name, String host) {
		Person person = getPerson(name);
		if (person == null || host == null) {
			return person;
		}
		return host.equals(CommunityUtil.getCommunityHost(person.getCommunityId())) ? person : null;
	}

	public void reset() {
		persons.clear();
		times.clear();
	}
}
