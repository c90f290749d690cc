package com.ibm.collaboration.realtime.people;

/**
 * PeopleService provides a unified interface for managing persons and
 * conversations with them.
 *
 */
public interface PeopleService {
	/**
	 * This is the lookup key for the service: the fully qualified name,
	 * "com.ibm.collaboration.realtime.people.PeopleService". Moving or renaming the interface
	 * changes the key. The value comes from getName(), so it is not a compile-time constant.
	 * IGroupService uses SVC_TYPE for the same role, so the field name differs between the two
	 * services. The two-argument getPerson returns null when no person matches. The forms with
	 * create set to true return a person. getPersonById can never find a person whose id is null.
	 */
	public static final String SERVICE_TYPE = PeopleService.class.getName();

    /**
     * Retrieves a specific person by an arbitrary identifier assigned from
     * outside this service <p>Note: A person can have an identifier or ID
     * of <code>null</code> and thus not be retrievable through this method
     *
     * @param id the id of the person to retrieve
     *
     * @return a Person object that has the matching identifier or <code>null</code>
     * if the matching person could not be found
     */
	public Person getPersonById(String id);

    
    /**
     * Retrieves a specific person by a given community 
     *
     * @param loginId
     * @param communityId
     * @return a Person object that has the matching identifier or <code>null</code>
     * if the matching person could not be found
     */
	public Person getPerson(String loginId, String communityId);
	
	/**
	 * Retrieves a specific person by a given community 
	 * @param loginId
	 * @param communityId
	 * @param create whether the person should be created if not found
	 * @return a Person object that has the matching identifier
	 */
	public Person getPerson(String loginId, String communityId, boolean create);
	
	/**
	 * Retrieves a specific person by a given community 
	 *
	 * @param loginId - the loginId of the person
	 * @param communityId - the community id of the person
	 * @param contactId - The contact Id of the person
	 * @param create - whether the person should be created or not
	 * @return Person object that has the matching identifiers
	 */
	public Person getPerson(String loginId, String communityId, String contactId, boolean create);
	
	
    /**
     * Retrieves an array containing the Person objects that correspond
     * to each person being managed by this service that belong to the
     * given community
     *
     * @param communityId the id of the community from which you wish to retrieve people
     * @return a list of persons belonging to the community
     */
	public Person[] getPersonsByCommunity(String communityId);

    /**
     * Returns an array containing the Person objects currently managed
     * by this service
     *
     * @return an array containing all the persons this service manages
     */
	public Person[] getPersons();

    /**
     * The load method is used to load user data for display.
     *
     * @param persons the persons to load
     */
	public void loadPersonData(Person[] persons);

    /**
     * Refreshes the watch for the given person.
     */
	public void refreshWatch(Person person);

    /**
     * Creates a conversation between the current user and another user.
     *
     * @param person Person object with whom to have conversation.
     */
	public void createConversation(Person person);

    /**
     * Creates a N-way conversation among people
     *
     * @param persons Array of Person objects with whom to have conversation.
     */
	public void createNwayInvite(Person[] persons);
	/**
	 * Creates a N-way conversation among people
	 *
	 * @param persons Array of Person objects with whom to have conversation.
	 * @param message String subject for the chat room
	 */
	public void createNwayInvite(Person[] persons, String message);

	/**
	 * Add a person listener to listen for people change events.
	 *
	 * @param listener
	 */
	public void addPersonListener(PersonListener listener);

    /**
     * Remove a person listener
     *
     * @param listener the listener
     */
	public void removePersonListener(PersonListener listener);
}
