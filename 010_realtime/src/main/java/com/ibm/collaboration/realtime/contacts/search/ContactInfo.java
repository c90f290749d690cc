package com.ibm.collaboration.realtime.contacts.search;

/**
 * A person found in a directory.
 */
public interface ContactInfo extends Node
{
	/**
	 * Returns the directory name of the person.
	 */
	public String getName();

	/**
	 * Returns the id of the community the person was found in, or null.
	 */
	public String getCommunityId();

	/**
	 * Returns the details the directory holds for the person, or null.
	 */
	public DirectoryInfo getDirectoryInfo();
}
