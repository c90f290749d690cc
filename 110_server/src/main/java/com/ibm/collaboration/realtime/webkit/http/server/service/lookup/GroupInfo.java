/*
 * Read-only view of a group as returned by a content lookup, giving its identifying texts and its
 * member persons.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** A public group and its members. */
public interface GroupInfo {
	public String getId();

	public String getDisplayName();

	public String getDescription();

	public String getGroupType();

	public Person[] getMembers();
}
