package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.people.Person;

/**
 * Service providing access to the privacy implementation specific to a
 * community.
 * 
 */
public interface IPrivacyService {

  /**
   * Fixed status string; it is compared as text, so every use must spell it exactly this way.
   */
  public static final String PERSON_STATUS_DONTCARE = "dontcare";  

  /**
   * Registered listeners receive PrivacyServiceEvent notifications for privacy list and selective
   * status list changes and failures.
   */
  public void addPrivacyServiceListener(IPrivacyServiceListener listener);

  public void removePrivacyServiceListener(IPrivacyServiceListener listener);

  /**
   * Creates a selective status list. A selective status list allows people to
   * specify people who wish to watch a particular status.
   * 
   * @param statusList
   */
  public StatusList createSelectiveStatusList(StatusList statusList);

  /**
   * Updates a selective status list.
   * 
   * @param statusList
   */
  public void updateSelectiveStatusList(StatusList statusList);

  /**
   * Removes the specified selective status list
   * 
   * @param statusList
   */
  public void removeSelectiveStatusList(StatusList statusList);

  /**
   * This removes multiple selective status lists.
   * 
   * @param statusLists
   */
  public void removeSelectiveStatusLists(StatusList[] statusLists);

  
  /**
   * Removes the selective status lists whose display and trigger statuses both match the
   * arguments, mirroring getByDisplayAndTriggerStatus.
   */
  public void removeByDisplayAndTriggerStatus(String displayStatus, String triggerStatus);
  
  /**
   * Returns all of the selective status lists maintained locally in the cache.
   */
  public StatusList[] getAllStatusLists();

  /**
   * This returns the all the status lists where the UserDisplayStatus is the
   * same as the provided status string.
   * 
   * @param status
   */
  public StatusList[] getByDisplayStatus(String status);

  /**
   * This returns the all the status lists where the TriggerStatus is the same
   * as the provided status string.
   * 
   * @param status
   */
  public StatusList[] getByTriggerStatus(String status);

  /**
   * This returns the all the status lists where the UserDisplayStatus and
   * TriggerStatus is the same as the displayStatus and triggerStatus mentioned
   * in the parameters.
   * 
   * @param displayStatus
   * @param triggerStatus
   */
  public StatusList[] getByDisplayAndTriggerStatus(String displayStatus, String triggerStatus);

  /**
   * Tells whether a person is part of a selective status list for the given
   * status.
   * 
   * @param person -person in question
   * @param status - status of the list
   * @return - true if the person is in such a list.
   */
  public boolean isPersonIsInList(Person person,String status);
  
  /**
   * Narrows the membership check to one list, picked by its id, for the given trigger status.
   */
  public boolean isPersonIsInList(Person person, String triggerStatus, String listId);

  /**
   * Change the privacy list for the community associated with this service.
   * 
   * @param privacyList
   */
  public void changePrivacyList(PrivacyList privacyList);

  /**
   * Return the current privacy list for this service's community.
   */
  public PrivacyList getPrivacyList();
}
