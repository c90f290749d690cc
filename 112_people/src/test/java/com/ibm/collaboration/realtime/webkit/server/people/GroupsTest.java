/*
 * Checks the private and public group classes against a map-backed person cache and the JSON they
 * write. The private test shows that PersonUtil caches one person per user and community, that a
 * group keeps each person once, and that inserting at index 0 puts a person first. The public test
 * checks the add result and the id and community fields.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.ibm.json.java.JSONObject;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/**
 * Private and public groups of the web gateway: members come from the person cache, and the groups
 * are written as JSON for the web client.
 */
public class GroupsTest {

	/**
	 * Keyed by person key; addPerson reports true only for a key not seen before, and stores the
	 * person either way.
	 */
	static class Cache implements PersonCache {
		final Map<String, Person> persons = new HashMap<String, Person>();

		public boolean addPerson(Person person) {
			return addPerson(person.getId(), person);
		}

		public boolean addPerson(String key, Person person) {
			return persons.put(key, person) == null;
		}

		/**
		 * Builds the same key the person's getId returns, so persons added through PersonUtil are
		 * found again.
		 */
		public Person getPerson(String communityId, String contactId) {
			return getPerson(com.ibm.collaboration.realtime.webkit.people.PersonUtil.getPersonKey(contactId, communityId));
		}

		public Person getPerson(String personKey) {
			return persons.get(personKey);
		}
	}

	@Test
	void privateGroupHoldsEachCachedPersonOnceAndWritesJson() throws Exception {
		Cache cache = new Cache();
		PrivateGroupImpl group = new PrivateGroupImpl(cache, "Friends");
		Person ann = PersonUtil.getPerson(cache, new STUser(new STId("ann", ""), "Ann", ""), "st1");
		// A second lookup for the same id and community returns the cached instance.
		assertSame(ann, PersonUtil.getPerson(cache, new STUser(new STId("ann", ""), "Ann", ""), "st1"));
		group.addPerson(ann);
		// The duplicate add leaves a single entry.
		group.addPerson(ann);
		// Index 0 puts the second person ahead, which is why the first JSON entry holds that
		// person's key.
		group.addPerson(PersonUtil.getPerson(cache, new STUser(new STId("bob", ""), "Bob", ""), "st1"), 0);

		JSONObject obj = JSONObject.parse(group.getJSONObject().serialize());
		assertEquals("private", obj.get("type"));
		assertEquals("Friends", obj.get("name"));
		List persons = (List) obj.get("persons");
		assertEquals(2, persons.size());
		assertEquals("bob::st1", ((Map) persons.get(0)).get("id"));
		// The contact id is the part of the person key before "::".
		assertEquals("ann", PersonUtil.getContactId(ann.getId()));
	}

	@Test
	void publicGroupAddsMembersOnce() {
		PublicGroupImpl group = new PublicGroupImpl("Team", "st1", "team-id");
		Person ann = PersonUtil.getPerson(new Cache(), new STUser(new STId("ann", ""), "Ann", ""), "st1");
		assertTrue(group.addPerson(ann));
		// Adding the same person again returns false.
		assertFalse(group.addPerson(ann));
		JSONObject obj = group.getJSONObject();
		assertEquals("team-id", obj.get("publicGroupId"));
		assertEquals("st1", obj.get("communityId"));
	}
}
