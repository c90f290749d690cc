package com.ibm.collaboration.realtime.instantshare.utility;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.people.Person;

/**
 * Helpers for the host of a share.
 */
public class HostUtils {

	/**
	 * @return the keys of the people to invite, by their contact ids
	 */
	public static PresentityKey[] getPresentityKeys(Person[] people) {
		PresentityKey[] keys = new PresentityKey[people.length];
		for (int i = 0; i < people.length; i++) {
			keys[i] = new PresentityKey(people[i].getContactId());
		}
		return keys;
	}
}
