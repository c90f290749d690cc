/*
 * Represents a webkit public group, either wrapping a buddy-list PublicGroup or built from a name
 * and ids alone. The first constructor reads the name through GroupImpl and the id from getBLId,
 * with type "public". The second stores the given values with type "external", leaving
 * stPublicGroup and groupImpl null, so getDescription and getSTPublicGroup return null. Persons
 * start empty and are filled later through addPerson, and the loaded flag is only stored here for
 * callers to set and read.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.AbstractPublicGroup;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.lotus.sametime.buddylist.PublicGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PublicGroupImpl extends AbstractPublicGroup {
	private static final Logger logger = Logger.getLogger(PublicGroupImpl.class
		.getName());

	private PublicGroup stPublicGroup;

	private String commmunityId;
	private String publicGroupId;

	private GroupImpl groupImpl;

	private List<Person> persons = new ArrayList<Person>();

	private boolean loaded;

	private String name;

	private String type;

	public PublicGroupImpl(PublicGroup stPublicGroup, String communityId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PublicGroupImpl.class.getName(),
				"PublicGroupImpl(stPublicGroup, communityId)", new Object[] {
					stPublicGroup, communityId });
		}

		this.stPublicGroup = stPublicGroup;
		this.commmunityId = communityId;

		this.groupImpl = new GroupImpl(stPublicGroup);

		this.name = groupImpl.getName();
		// The buddy-list id becomes publicGroupId, so getId and getPublicGroupId return the same
		// value.
		this.publicGroupId = this.stPublicGroup.getBLId();
		this.type = "public";

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PublicGroupImpl.class.getName(),
				"PublicGroupImpl(stPublicGroup, communityId)", new Object[] {
					stPublicGroup, communityId });
		}
	}

	public PublicGroupImpl(String name, String communityId, String publicGroupId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PublicGroupImpl.class.getName(),
				"PublicGroupImpl(name, communityId, publicGroupId)",
				new Object[] { name, communityId, publicGroupId });
		}

		this.name = name;
		this.commmunityId = communityId;
		this.publicGroupId = publicGroupId;
		this.type = "external";

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PublicGroupImpl.class.getName(),
				"PublicGroupImpl(name, communityId, publicGroupId)",
				new Object[] { name, communityId, publicGroupId });
		}
	}

	public String getCommunityId() {
		return commmunityId;
	}

	public String getDescription() {
		return groupImpl != null ? groupImpl.getDescription() : null;
	}

	public String getId() {
		return publicGroupId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Synchronized with addPerson, so the copied array never reflects a half-finished add.
	 */
	public synchronized Person[] getPersons() {
		return persons.toArray(new Person[persons.size()]);
	}

	public String getType() {
		return type;
	}

	public String getPublicGroupId() {
		return publicGroupId;
	}

	public synchronized boolean addPerson(Person person) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PublicGroupImpl.class.getName(),
				"addPerson(person)", person);
		}

		// The check and the add run under one lock, so two threads cannot both add the same
		// person; the result is true when added and false for a duplicate.
		if (!persons.contains(person)) {
			return persons.add(person);
		} else {
			// person was already in List so we return false.
			return false;
		}
	}

	public PublicGroup getSTPublicGroup() {
		return stPublicGroup;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Nothing in this class reads loaded; callers set it once the persons have been filled.
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

}
