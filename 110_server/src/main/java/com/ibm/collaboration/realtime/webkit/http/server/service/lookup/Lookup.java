package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

/** Resolves names to people; the results go to the lookup listeners. */
public interface Lookup {
	public void addLookupListener(LookupListener listener);

	public void removeLookupListener(LookupListener listener);

	public void lookup(String name);

	public void lookup(String[] names);

	public void setMaxResults(int maxResults);
}
