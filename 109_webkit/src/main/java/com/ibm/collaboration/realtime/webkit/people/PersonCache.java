package com.ibm.collaboration.realtime.webkit.people;

/**
 * <p>
 * This interface provides methods to cache persons.
 * </p>
 * 
 * @see AbstractBuddyList
 * @see PersonUtil#getPersonKey(String, String)
 */
public interface PersonCache {
	
    /**
     * This method adds a Person to the cache.
     * 
     * @param person
     */
    public boolean addPerson(Person person);

	/**
	 * Add a person to the cache under the given key.
	 * 
	 * @param key
	 * @param person
	 */
	public boolean addPerson(String key, Person person);

	/**
	 * This method gets a person.
	 * 
	 * @param communityId
	 * @param contactId
	 */
	public Person getPerson(String communityId, String contactId);
	
	/**
	 * This method gets a person using the unique person key.
	 * 
	 * @param personKey
	 */
	public Person getPerson(String personKey);

}
