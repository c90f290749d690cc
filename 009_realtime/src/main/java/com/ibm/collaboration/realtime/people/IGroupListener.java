package com.ibm.collaboration.realtime.people;

import java.util.EventListener;

/**
 * IGroupListener should be implemented by classes which want to receive
 * notifications of Group related events such as Group creation, deletion etc.
 *
 * 
 */
public interface IGroupListener extends EventListener {

	/**
	 * Handle group event.
	 * Note that you must use GroupInternal to see what the internal data is set in groups

	 * @param groupEvent the group event
	 */
	public void handleGroupEvent(GroupEvent groupEvent);
}
