/*
 * Sorts contact entries by name using one shared, stateless instance from getInstance; any
 * argument that is not a ContactInfo makes compare throw ClassCastException.
 */
package com.ibm.collaboration.realtime.directory;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;

import java.util.Comparator;

public class ContactInfoComparator
	implements Comparator
{
	private static ContactInfoComparator comparator = new ContactInfoComparator();
	public static ContactInfoComparator getInstance()
	{
		return comparator;
	}
	/**
	 * @see java.util.Comparator#compare(Object, Object)
	 */
	public int compare(Object o1, Object o2)
	{
		final ContactInfo info1 = (ContactInfo) o1;
		final ContactInfo info2 = (ContactInfo) o2;
		// Names order by their own compareTo, with no case folding here.
		return info1.getName().compareTo(info2.getName());
	}
}
