package com.ibm.collaboration.realtime.livenames;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

/**
 * Provides information about a person including a Person object represented by this LiveName
 *
 */
public interface PersonSelection extends LiveNameSelection {
	/**
	 * @return the Person represented by this LiveName
	 */
	public Person getPerson();
}
