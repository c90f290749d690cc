package com.ibm.collaboration.realtime.people;

/**
 * Internal group interface
 */
public interface GroupInternal extends Group
{
	/**
	 * IGroupListener implementers read the internal group data through these accessors.
	 */
	public Object getData(String name);
	public void setData(String name, Object value);
	
	/**
	 * Explicitly sort the Persons array.
	 */
	public void sort();
}
