package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;

import java.util.Hashtable;

/**
 * A container class for Person and Group.
 * 
 */
public class PersonList {

	/**
	 * Keyed by id, so ids must be non-null, since Hashtable rejects null keys and values.
	 */
	private final Hashtable<String, Person> persons = new Hashtable<String, Person>();

	/**
	 * Add a person to the list.
	 * 
	 * @param person
	 * @return existing entry for this person if there is any.
	 */
	public Person addPerson(Person person) {
		// A person whose id is already present replaces the old entry, and the old entry is
		// returned.
		return persons.put(person.getId(), person);
	}

	/**
	 * Add a array of person to the list
	 * 
	 * @param persons
	 */
	public void addPersons(Person[] persons) {
		// A null or empty array leaves the list unchanged.
		if (persons == null || persons.length <= 0) {
			return;
		}

		for (int i = 0; i < persons.length; i++) {
			addPerson(persons[i]);
		}
	}

	/**
	 * 
	 * @return a clone of the internal list.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable<String, Person> getPersons() {
		// Shallow copy: the map is new, but the Person objects are shared with this list.
		return (Hashtable<String, Person>) persons.clone();
	}

	public Person[] getPersonsArray() {
		return persons.values().toArray(new Person[persons.size()]);
	}

	public boolean contains(Person person) {
		// Hashtable.contains searches values by equals, not keys, so this does not look the person
		// up by id.
		return persons.contains(person);
	}

	/**
	 * Remove a person from the list.
	 * 
	 * @param person
	 * @return the removed entry, if there was one.
	 */
	public Person removePerson(Person person) {
		return persons.remove(person.getId());
	}

	
	public int size() {
		// Counts persons and groups together, e.g. 3 persons and 2 groups give 5.
		return (persons.size() + groups.size());
	}

	private final Hashtable<String, Group> groups = new Hashtable<String, Group>();

	/**
	 * Replaces the lists with the arrays specified
	 * @param persons
	 * @param groups
	 */
	public void replaceLists(Person[] persons, Group[] groups) {
 		// Both arrays must be non-null; persons are cleared and refilled before groups are
 		// touched.
 		this.persons.clear();
 		for (int i = 0; i < persons.length; i++) {
			addPerson(persons[i]);
		}
		this.groups.clear();
		for (int i = 0; i < groups.length; i++) {
			addGroup(groups[i]);
		}
	} 
	/**
	 * Add a group to the list.
	 * 
	 * @param group
	 * @return existing entry for this group if there is any.
	 */
	public Group addGroup(Group group) {
		return groups.put(group.getId(), group);
	}

	/**
	 * 
	 * @return a clone of the internal list of groups.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable<String, Group> getGroups() {
		return (Hashtable<String, Group>) groups.clone();
	}

	/**
	 * Remove a group from the list.
	 * 
	 * @param group
	 * @return the removed entry, if there was one.
	 */
	public Group removeGroup(Group group) {
		return groups.remove(group.getId());
	}


}
