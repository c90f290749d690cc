package com.ibm.collaboration.realtime.people;

import java.util.Comparator;

/**
 * Compares two Group objects by name.
 * 
 */
public class GroupComparator implements Comparator<Group>
{
	/**
	 * The comparator keeps no state, so one shared instance serves all callers.
	 */
	private static GroupComparator comparator = new GroupComparator();
	
	public static GroupComparator getInstance()
	{
		return comparator;	
	}
    /**
     * compare groups a and b and return an integer less than, equal to, 
     * or greater than zero as a is less than, equal to, or greater than b,
     * by the name of the Group object.
     *
     * @param a the group being compared.
     * @param b the group being compared with a.
     * 
     * @return a negative integer, zero, or a positive integer as the first arg is less than, 
     *         equal to, or greater than the second
     */
    public int compare(Group a, Group b)
    {
        // Uses case-sensitive String order, so uppercase names sort before lowercase ones. A null
        // name on either group throws NullPointerException.
        return a.getName().compareTo(b.getName());
    }
    
}
