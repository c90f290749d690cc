package com.ibm.collaboration.realtime.contacts.search;

/**
 * A group that knows its number of members.
 */
public interface GroupInfo2 extends GroupInfo
{
	/**
	 * Returns the number of members, or -1 when it is not known.
	 */
	public int getSize();

	public void setSize(int size);
}
