package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.lotus.sametime.buddylist.BLUser;
import com.lotus.sametime.core.types.STUser;

/**
 * Finds the person of a toolkit user in the person cache, adding a new one on the first use, and
 * maps persons and person keys back to toolkit users and contact ids.
 */
public class PersonUtil {

	private PersonUtil() {
	}

	public static Person getPerson(PersonCache personCache, STUser user, String communityId) {
		Person person = personCache.getPerson(communityId, user.getId().getId());
		if (person == null) {
			person = new PersonImpl(user, communityId);
			personCache.addPerson(person);
		}
		return person;
	}

	public static Person getPerson(PersonCache personCache, BLUser user, String communityId) {
		return getPerson(personCache, new STUser(user.getId(), user.getName(), user.getNickName()), communityId);
	}

	public static STUser getSTUser(PersonImpl person) {
		return person.getSTUser();
	}

	/**
	 * A person key has the form contactId::communityId; the contact id is the part before "::".
	 * Any other name is already a contact id.
	 */
	public static String getContactId(String name) {
		int sep = name.indexOf("::");
		return sep < 0 ? name : name.substring(0, sep);
	}
}
