package com.ibm.collaboration.realtime.contacts.search;

/**
 * A group found in a directory.
 */
public interface GroupInfo extends Node
{
	public void setDisplayName(String displayName);

	/**
	 * Returns whether the group is shown expanded.
	 */
	public boolean isExpanded();

	/**
	 * Returns the members, or null when the group content was not queried.
	 */
	public Node[] getMembers();

	/**
	 * Returns the kind of group, e.g. "public" or "external".
	 */
	public String getGroupType();
}
