package com.ibm.collaboration.realtime.people;

/**
 * Interface whose implementers provides capability of returning particular user
 * profile(s).
 */
public interface IPersonProvider {

	/**
	 * Returns the persons provided by this implementation.
	 * 
	 * @return list of persons
	 */
	public Person[] getPersons();
}
