package com.ibm.collaboration.realtime.livenames;

import com.ibm.collaboration.realtime.people.Group;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Selection interface for Group
 *
 */
public interface GroupSelection extends IAdaptable {
	/**
	 * Returns the group represented by this object.
	 * 
	 * @return the group
	 */
	public Group getGroup();	
}
