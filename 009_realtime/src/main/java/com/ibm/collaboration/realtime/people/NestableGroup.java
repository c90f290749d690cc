package com.ibm.collaboration.realtime.people;

/**
 * The Group interface represents a 'classification groups' which has the possibility of having SubGroups
 * A Group object is used to provide an interface to retrieve group information and manage the group
 * object itself. 
 * 
 * 
 */
public interface NestableGroup extends Group{
	/** The property key for sub groups. **/
	public static final String PROP_SUBGROUPS = "subGroups"; //$NON-NLS-1$
	/**
	 * Retrieves the SubGroups of a group.
	 * 
	 * @return an array containing Group objects
	 */
	public Group[] getSubGroups();
	
	/**
	 * add a Sub Group to a Group Object
	 * @param group
	 * @return boolean, true if includes the subgroup
	 * @throws ClassCastException
	 * if the Generics Cannot be hooked up correct
	 */
	public boolean addSubGroup(Group group)throws ClassCastException;
	
	
	/**
	 * add a Sub Group to a Group Object
	 * @param group
	 * @param index
	 * @return boolean, true if includes the subgroup
	 * @throws ClassCastException
	 * if the Generics Cannot be hooked up correct
	 */
	public boolean addSubGroup(Group group, int index)throws ClassCastException;
	
	/**
	 * add Sub Groups to a Group Object
	 * @param groups
	 * @return boolean, true if all of the sub groups were able to be added
	 * @throws ClassCastException
	 * if the Generics Cannot be hooked up correct
	 */
	public boolean addSubGroups(Group[] groups)throws ClassCastException;


	/**
	 * Indicates whether a specific group object is a sublevel of this group.
	 * 
	 * @param group a Group object representing a candidate Group
	 * 
	 * @return <code>true</code> if the group exists in the group otherwise <code>false</code>
	 */
	public boolean containsSubGroup(Group group);
	
	/**
	 * Indicates whether a specific group object is a sublevel of this group.
	 * 
	 * @param group a Group object representing a candidate Group
	 * @param persons - only search persons
	 * @return <code>true</code> if the group exists in the group otherwise <code>false</code>
	 */
	public boolean containsSubGroup(Group group, boolean persons);
	
	
	/**
	 * Indicates whether a specific group object is a sublevel of this group.
	 * the lookup is done via the group name
	 * 
	 * @param name - the name to look for 
	 * @return <code>true</code> if the group exists in the group otherwise <code>false</code>
	 */
	public boolean containsSubGroup(String name);

	
	/**
	 * Removes a group from within this group
	 * 
	 * @param subGroup Group to remove
	 * 
	 * @return <code>true</code> if the group exists and is removed otherwise that group was not a child
	 */
	public boolean removeSubGroup(Group subGroup);
	
	/**
	 * @return  an array containing all of the person objects of this group
	 * and all of the sub groups
	 */
	public Person[] getAllPersons();
	
	
	
	
	
}
