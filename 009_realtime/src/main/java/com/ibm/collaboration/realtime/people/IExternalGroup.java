package com.ibm.collaboration.realtime.people;

import java.util.ArrayList;

/**
 * Represents an external group, which is used for instance for dynamic groups from LDAP.
 * 
 */
public interface IExternalGroup extends NestableGroup {

	/**
	 * Property-change key for the display name. It is the same text as Person.PROP_DISPLAY_NAME,
	 * so a listener attached to both kinds of object has to use the event source to tell them
	 * apart. This group also has a separate getName.
	 */
	public static final String PROP_DISPLAY_NAME = "displayName";
	
	
	/**
	 * @return the communityId
	 */
	public String getCommunityId();
	
	/**
	 * @return the name that should be displayed for this group in the UI
	 */
	public String getDisplayName();
	
	/**
	 * Sets the display name
	 * @param displayName
	 */
	public void setDisplayName(String displayName);
	
	/**
	 * The ID can be used to identify which external group provided it. 
	 * 
	 * @return the external group id
	 */
	public String getExternalGroupId();
	
	/**
	 * Returns if user was able to successfully add the person to this Group
	 * @param person - Person to be added to Group
	 * @return if user was able to successfully add the person
	 */
	public boolean addPerson(Person person);
	
	/**
	 * Returns if user was able to successfully add the person to this Group
	 * @param person - Person to be added to Group
	 * @param index  - index/position the person should be added at
	 * @return if user was able to successfully add the person
	 */
	public boolean addPerson(Person person, int index);
	
	/**
	 *  Sets the Persons to this group from an external source.
	 * @param persons - ArrayList of Persons
	 */
	public void setPersons(ArrayList<? extends Person> persons);
}
