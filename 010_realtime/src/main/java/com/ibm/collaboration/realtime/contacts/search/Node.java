package com.ibm.collaboration.realtime.contacts.search;

/**
 * An entry found in a directory: a contact or a group. Group members are nodes.
 */
public interface Node
{
	/**
	 * Returns the directory id of the entry.
	 */
	public String getId();

	/**
	 * Returns the name shown for the entry.
	 */
	public String getDisplayName();

	/**
	 * Returns the description of the entry, or null.
	 */
	public String getDescription();
}
