package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.Comparator;

/**

Person comparator that compares the Names of persons. The names are compared based on the locale.
*/

public class PersonComparator implements Comparator<Person>
{
	/**
	 * Shared instance; the comparator holds no state.
	 */
	private static PersonComparator comparator = new PersonComparator();

	public static PersonComparator getInstance()
	{
		return comparator;
	}
	
	@Override
	public int compare(Person person, Person otherPerson) 
	{
		// Equal display names compare as 0, so sorted sets or maps using this comparator keep only
		// one.
		return OSUtils.getCollator().compare(person.getDisplayName(), otherPerson.getDisplayName());
	}
}
