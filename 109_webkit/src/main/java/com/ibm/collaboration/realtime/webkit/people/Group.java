package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.collaboration.realtime.webkit.JSONIsable;

/**
 * This interface provides information about a group: its type ("public" or "private"), id, name,
 * description and members.
 */
public interface Group extends JSONIsable {

	public String getType();

	public String getId();

	public String getName();

	public String getDescription();

	public Person[] getPersons();
}
