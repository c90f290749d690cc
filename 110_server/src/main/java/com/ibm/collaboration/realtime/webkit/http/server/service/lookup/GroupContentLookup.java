package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

/** Reads the members of public groups; the results go to the group lookup listeners. */
public interface GroupContentLookup {
	public void addGroupLookupListener(GroupLookupListener listener);

	public void removeGroupLookupListener(GroupLookupListener listener);

	public void queryGroupContent(String groupId);
}
