package com.ibm.collaboration.realtime.people;

import java.util.List;

/**
 * The Group interface represents a 'classification groups' which has the possibility of having SubGroups
 * A Group object is used to provide an interface to retrieve group information and manage the group
 * object itself. 
 * 
 * 
 */
public interface INestableGroup extends NestableGroup,GroupInternal{

	
	/**
	 * add Sub Groups to a Group Object
	 * @param subGroups
	 * @return boolean, true if all of the sub groups were able to be added
	 * @throws ClassCastException
	 * if the Generics Cannot be hooked up correct
	 */
	public boolean addSubGroups(List<? extends Group> subGroups)throws ClassCastException;
}
