package com.ibm.collaboration.realtime.webkit.people;

/**
 * <p>
 * This interface provides information about a group.
 * </p>
 * <p>
 * This interface provides methods to get the subgroups of the group and to set its name.
 * </p>
 * 
 * @see Person
 */
public interface PrivateGroup extends Group {
    
	/**
	 * Get the subgroups of this private group.
	 */
	public Group[] getSubGroups();

	/**
	 * Set the name of this private group.
	 * 
	 * @param name
	 */
	public void setName(String name);

	public void addSubGroup(PrivateGroup subGroup);

	public void addSubGroups(java.util.List<PrivateGroup> subGroups);

	public void addPerson(Person person);

	public void addPerson(Person person, int index);

}
