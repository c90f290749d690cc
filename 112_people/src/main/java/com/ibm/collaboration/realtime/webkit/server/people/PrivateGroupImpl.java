/*
 * Adapts a buddy-list PrivateGroup, or just a name, into the webkit private-group model, keeping
 * its own ordered, duplicate-free lists of persons and subgroups. The first constructor reads the
 * name through a GroupImpl delegate and turns each BLUser into a Person via PersonUtil and the
 * person cache, feeding them through addPerson. The second starts empty with the given name and no
 * delegate, so getDescription returns null. Both constructors call init first, which creates the
 * lists and an id that is random per instance rather than taken from the buddy list.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.AbstractPrivateGroup;
import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.lotus.sametime.buddylist.BLUser;
import com.lotus.sametime.buddylist.PrivateGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ST implementation of private group
 */
public class PrivateGroupImpl extends AbstractPrivateGroup {

	private static final Logger logger = Logger.getLogger(PrivateGroupImpl.class
		.getName());

	private PrivateGroup stPrivateGroup;
	private PersonCache personCache;

	// delegates to GroupImpl
	private GroupImpl groupImpl;

	private List<com.ibm.collaboration.realtime.webkit.people.PrivateGroup> subGroups;

	private List<Person> persons;

	private String id;

	private String name;

	public PrivateGroupImpl(PrivateGroup stPrivateGroup,
		PersonCache personCache) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PrivateGroupImpl.class.getName(),
				"PrivateGroupImpl(stPrivateGroup, personCache)",
				new Object[] { stPrivateGroup, personCache });
		}

		// init must run before the user loop: it sets personCache, which the loop reads, and
		// creates the persons list that addPerson writes to.
		init(personCache);
		this.stPrivateGroup = stPrivateGroup;
		this.groupImpl = new GroupImpl(stPrivateGroup);

		// The name is copied once, so a later setName changes only this field, not the delegate or
		// the buddy-list group.
		this.name = groupImpl.getName();

		// getUsersInGroup returns a raw Vector, so the cast is unchecked; an element that is not a
		// BLUser would fail at it.next() with a ClassCastException.
		@SuppressWarnings("unchecked")
		Vector <BLUser>users = (Vector <BLUser>)this.stPrivateGroup.getUsersInGroup();

		for (Iterator<BLUser> it = users.iterator(); it.hasNext();) {
			BLUser user = it.next();
			// This goes through the one-argument addPerson, which appends, so persons keeps
			// buddy-list order with duplicates (by equals) dropped.
			addPerson(PersonUtil.getPerson(this.personCache, user, "st1750482576"));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PrivateGroupImpl.class.getName(),
				"PrivateGroupImpl(stPrivateGroup, personCache)",
				new Object[] { stPrivateGroup, personCache });
		}
	}

	public PrivateGroupImpl(PersonCache personCache, String name) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PrivateGroupImpl.class.getName(),
				"PrivateGroupImpl(personCache)");
		}

		init(personCache);
		this.name = name;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PrivateGroupImpl.class.getName(),
				"PrivateGroupImpl(personCache)");
		}
	}

	private void init(PersonCache personCache) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PrivateGroupImpl.class.getName(),
				"init(personCache)");
		}

		this.personCache = personCache;

		this.persons = new ArrayList<Person>();
		this.subGroups = new ArrayList<com.ibm.collaboration.realtime.webkit.people.PrivateGroup>();

		// The id is "PRV_GRP" followed by a 36-character UUID string, 43 characters in all, and
		// differs for each construction even from the same buddy-list group.
		this.id = "PRV_GRP" + UUID.randomUUID().toString();

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PrivateGroupImpl.class.getName(),
				"init(personCache)");
		}
	}

	@Override
	public Group[] getSubGroups() {
		// Returns a new array each call, so callers cannot change the internal list; the
		// PrivateGroup array is returned as Group[] through array covariance.
		return subGroups.toArray(new com.ibm.collaboration.realtime.webkit.people.PrivateGroup[subGroups.size()]);
	}

	@Override
	public String getDescription() {
		return groupImpl != null ? groupImpl.getDescription() : null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Person[] getPersons() {
		return persons.toArray(new Person[persons.size()]);
	}

	public String getType() {
		return "private";
	}

	@Override
	public void addSubGroup(com.ibm.collaboration.realtime.webkit.people.PrivateGroup subGroup) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PrivateGroupImpl.class.getName(),
				"addSubGroup(subGroup)", subGroup);
		}

		// Null subgroups and ones already present by equals are ignored.
		if (subGroup != null && !subGroups.contains(subGroup)) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Adding subgroup = " + subGroup);
			}
			subGroups.add(subGroup);
		}

	}

	@Override
	public void addSubGroups(List<com.ibm.collaboration.realtime.webkit.people.PrivateGroup> subGroups) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PrivateGroupImpl.class.getName(),
				"addSubGroups(subGroups)");
		}
		// Unlike addSubGroup, a null list throws NullPointerException here, and null elements are
		// not filtered, so one null can be added.
		for (Iterator<com.ibm.collaboration.realtime.webkit.people.PrivateGroup> iter = subGroups.iterator(); iter
			.hasNext();) {
			com.ibm.collaboration.realtime.webkit.people.PrivateGroup group = iter.next();
			if (!this.subGroups.contains(group)) {

				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Adding subgroup = " + group);
				}

				this.subGroups.add(group);
			}
		}
	}

	@Override
	public void addPerson(Person person) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PrivateGroupImpl.class.getName(),
				"addPerson(person)", person);
		}

		// -1 lies outside 0..size, so the two-argument form appends.
		addPerson(person, -1);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PrivateGroupImpl.class.getName(),
				"addPerson(person)", person);
		}
	}

	@Override
	public void addPerson(Person person, int index) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PrivateGroupImpl.class.getName(),
				"addPerson(person, index)", new Object[] { person, index });
		}

		// The duplicate check comes first, so a person already present is neither added again nor
		// moved to the requested index.
		if (!persons.contains(person)) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Adding person");
			}
			// The range includes size: with 3 persons, index 0 inserts at the front and shifts the
			// others, index 3 appends, and index 4 or -1 also appends.
			if (index >= 0 && index <= persons.size()) {
				persons.add(index, person);
			} else {
				persons.add(person);
			}
		}
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

}
