package com.ibm.collaboration.realtime.contacts.search;

/**
 * Resolves names of people or groups in a directory. Results come to the lookup listeners.
 */
public interface Lookup
{
	public void lookup(String name);

	public void lookup(String[] names);

	/**
	 * Caps the number of matches reported; zero or less means no cap.
	 */
	public void setMaxResults(int n);

	public void addLookupListener(LookupListener l);

	public void removeLookupListener(LookupListener l);

	/**
	 * Returns the reason code of the last failed lookup, or 0.
	 */
	public int getError();
}
