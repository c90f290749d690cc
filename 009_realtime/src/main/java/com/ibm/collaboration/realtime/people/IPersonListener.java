package com.ibm.collaboration.realtime.people;

import java.util.EventListener;

/**
 * PersonListener should be implemented by classes which want to receive
 * notifications of Person related events such as Person creation, deletion etc.
 *
 */
public interface IPersonListener extends EventListener {

	/**
	 * Handle person event.
	 * Note that you must use PersonInternal to see what the internal data is set in Person

	 * @param personEvent the person event
	 */
	public void handlePersonEvent(PersonEvent personEvent);
}
