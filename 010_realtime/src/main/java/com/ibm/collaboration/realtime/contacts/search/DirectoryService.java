package com.ibm.collaboration.realtime.contacts.search;

/**
 * Searches the directory of one community: people, groups, group members and user details.
 */
public interface DirectoryService
{
	public Lookup createUserLookup();

	/**
	 * @param partialMatch whether names may match in part
	 * @param collate whether all matches are reported rather than only a unique one
	 */
	public Lookup createUserLookup(boolean partialMatch, boolean collate);

	public Lookup createGroupLookup();

	public Lookup createGroupLookup(boolean partialMatch, boolean collate);

	public GroupContentLookup createGroupContentLookup();

	public void addUserInfoLookupListener(UserLookupListener listener);

	public void removeUserInfoLookupListener(UserLookupListener listener);

	/**
	 * Asks for the given details of a user; the answer comes to the user lookup listeners.
	 */
	public void queryUserAttributes(String id, String[] attributes);
}
