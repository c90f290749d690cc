package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

import java.util.List;

/**
 * The Interface PeopleServiceInternal. Any methods going beyond the PeopleService
 * interface should be here.
 *
 */
public interface PeopleServiceInternal extends PeopleService {

    /**
     * Retrieves a specific person by a given community
     *
     * @param loginId
     * @param communityId
     * @param create - should create or not
     * @param cache - whether to cache or not
     * @return a Person object that has the matching identifiers
     */
	public Person getPerson(String loginId, String communityId, boolean create, boolean cache);
	
    /**
     * Retrieves a specific person by a given community
     *
     * @param loginId - loginId
     * @param communityId - communityId
     * @param create - create or not
     * @param cache - cache or not
     * @param resolve - resolve or not
     * @return a Person object that has the matching identifiers
     */
	public Person getPerson(String loginId, String communityId, boolean create, boolean cache, boolean resolve);

    /**
     * Retrieves a specific person by a given community.
     *
     * @param loginId
     * @param communityId
     * @param contactId
     * @param create
     * @param cache
     * @param resolve
     * @return a Person object that has the matching identifiers
     */
	public Person getPerson(String loginId, String communityId, String contactId, boolean create, boolean cache, boolean resolve);
	/**
	 * Creates a contact id for the given login id.
	 * @param loginId -- Login id of the person
	 * @return contactId -- return the contactId
	 */
	public String createContactId(String loginId);


    /**
     * Find a person with the loginId passed with the given community.
     *
     * @param loginId the login id of the person to search by
     * @param communityId the community id of the person to search by
     *
     * @return a Person object that has the matching identifiers
     */
	public Person findPerson(String loginId, String communityId);

    /**
	 * Find the Persons with the given displayName.  
	 * This will get only the Persons that already exist in the people cache.
	 *
	 * @param displayName the display name to search by.
	 * @return an array containing all the persons that match this display name.
	 */
	public Person[] findPersonsByDisplayName(String displayName);
	
	/**
	 * Find the Persons with the given contactId.  
	 * This will get only the Persons that already exist in the people cache.
	 *
	 * @param contactId the contactId to search by.
	 * @return an array containing all the persons that match this contactId.
	 */
	public Person[] findPersonsByContactId(String contactId);
	
    /**
     * returns the display name of an entry if it could be found in the current cache model.
     * @param loginId the login id of the person
     * @param communityId the community id of the persons community
     * @return the display name associated with this person.
     */
	public String findPersonDisplayName(String loginId, String communityId);
    
    
    /**
     * Adds the given person to the cache.
     *
     * @param person the Person to cache
     */
    public void cachePerson(Person person);

    /**
     * Removes the person from the cache.
     * @param remove the Person to remove
     */
    public void remove(Person remove);
     
    /**
     * Removes a single person from the cache and, optionally, the watch list.
     *
     * @param remove The person to remove from cache (if present) and watch list if removeFromWatchList is true.
     * @param removeFromWatchList whether the person should also be removed from the watch list
     * 
     */
    public void remove(Person remove, boolean removeFromWatchList);
    
    /**
	 * Each user is removed from the person list.
	 *  
	 * @param remove the Persons to remove
	 */
    public void remove(Person[] remove);
    
    
     /**
 	 * Each user is removed from the person list and, optionally, the watch list.
      * 
 	 * @param remove the Persons to remove
 	 * @param removeFromWatchList whether the persons should also be removed from the watch list
 	 */
    public void remove(Person[] remove, boolean removeFromWatchList);
    /**
 	 * Each user is removed from the person list and the watchlist with matching boolean options.  
      * 
 	 * @param remove the Persons to remove
 	 * @param removeFromWatchList whether the persons should also be removed from the watch list
 	 * @param wantsEvents set to true if the invoker wants PersonEvents to fire upon removal of the persons
 	 */
    public void remove(Person[] remove, boolean removeFromWatchList, boolean wantsEvents);
    
    
     /**
     * Requests the download of the image of the given person.
     *
     * @param person the Person to lookup.
     */
    public void requestImageDownload(Person person);

    /**
     * Loads the locally stored directory data of the given persons.
     *
     * @param persons the persons to load
     */
    public void loadLocalPersonData(Person[] persons);
     
    /**
     * Start the N-Way conversation.
     * 
     * @param persons The people to instantiate the N-Way with
     * @param nwayName the name of the N-Way conversation
     */
    public void startNway(final Person[] persons, final String nwayName);
    
    /**
	 * Adds a PersonListener.
	 * The IPersonListener will be informed when a
	 * person is created, changed or deleted
	 * 
	 * @see com.ibm.collaboration.realtime.people.IPersonListener
	 * @param listener
	 */
    public void registerPersonListener(IPersonListener listener);
    
    /**
	 * Removes a PersonListener.
	 * 
	 * @see com.ibm.collaboration.realtime.people.IPersonListener
	 * @param listener
	 */
    public void unregisterPersonListener(IPersonListener listener);
    
    
    /**
     * Explicitly saves the given person.
     */
    public void savePerson(Person person);
    
    /**
     * Method to get list of Person Actions. 
     * @return List<PersonAction>
     */
    public List<PersonAction> getPersonActions();
    
    /**
     * Clean the people cache of old and out-of-date data.
     * Persons in the cache that have a last updated time that is older than 
     * the specified time will be removed
     *
     * @param olderthan    clean up entries in cache that are older than this time in milliseconds.
     */
    public void cleanPersonCache(long olderthan);
    
    /**
	 * return if Watch limit has been exceeded.
	 */
    public boolean isWatchLimitExceeded(String communityId);
    
    /**
	 * return if Watch limit has been reached.
	 */
    public boolean isWatchLimitReached(String communityId);

    /**
     * Returns the person type for the given contact id.
     * @param id - the contact id
     * @return the person type
     */
    public String getPersonTypeFromContactId(String id);
    
    /**
     * Remove all person objects in the cached list for this community.
     * @param communityName - the name of the community
     * @param cancelled - whether just a simple cancelled
     * @param resetCache - this boolean indicates whether or not the cache should be reset.
     */
    public void removeAllPersons(String communityName, boolean cancelled, boolean resetCache);
    
    /**
     * Finds out if a Person is subscribable or not
     * @param  aPerson
     * @return boolean 
     */
    public boolean isSubscribable(PersonInternal aPerson);

    /**
	 * Returns true if a new lookup is needed for the given person.
	 *
	 * @param person the Person to be looked up
	 * @return true if a lookup is needed
	 */
	public boolean lookupNeeded(Person person);
	
	/**
	 * Resets the gateway community of the given person.
	 * @param person the person
     * @param externalCommunityId the external community id
     * @param timeStamp the time stamp
     * @return true if the reset was done, or false otherwise
     */
     public boolean resetGatewayCommunity(Person person, String externalCommunityId, long timeStamp);
    
    /**
     * Resets the external attribute of the given person.
     * @param person the person
     * @param timeStamp the time stamp
     * @return true if the reset was done, or false otherwise
     */
    public boolean resetExternalAttribute(Person person, long timeStamp);
    
    /**
     * Reset directory info of the given person.
     * 
     * @param dirInfo
     * @param person
     * @param online
     */
    public void resetDirectoryInfo(DirectoryInfo dirInfo, PersonInternal person, boolean online);
    
    /**
     * Sets the image of the person from the given photo url.
     * 
     * @param photoUrl
     * @param person
     * @return whether the image was set
     */
    public boolean setPersonImage(String photoUrl, Person person);
}
