package com.ibm.collaboration.realtime.privacy;

import java.util.HashMap;

/**
 * Represents a status list, which identifies people associated with a status.
 * Examples might be a list of people appearing "On vacation" to be in a status
 * list entitled "Vacationing people", or people who are in a particular
 * collaboration space.
 */
public class StatusList extends PersonList {

  /**
   * Null when the no-argument constructor is used, until setId is called.
   */
  private String id;

  /**
   * The trigger member specifies the constant status for which the status list
   * is maintained.
   */
  private String  triggerStatus;

  /**
   * This member is the exposed status for a list. This is the value of the
   * status field that would be propagated to other members of the community if
   * the given list is active. For example, the user could be in a meeting, but
   * could have this status list with the display member specified as "Not
   * available in meeting" instead of "Do not disturb".
   */
  private String  userDisplayStatus;

  
  /**
   * Whether this list is persistent.
   */
  private boolean isPersistent;

  
  /**
   * When true, this tells us that this status list should override the person's privacy list. 
   */
  private boolean overridePrivacy;
  
  /**
   * Data associated with this list
   */
  private HashMap<String, Object> dataMap;
  
  /**
   * This constructor creates the object with null values.
   */
  public StatusList() {
    
  }
  
  /**
   * This constructor takes in the id for the list and creates a new status list.
   */
  public StatusList(String id) {
    // Other fields keep their defaults: null statuses, not persistent, no privacy override.
    this.id = id;
  }
  
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTriggerStatus() {
    return triggerStatus;
  }

  public void setTriggerStatus(String triggerStatus) {
    this.triggerStatus = triggerStatus;
  }

  public String getUserDisplayStatus() {
    return userDisplayStatus;
  }

  public void setUserDisplayStatus(String userDisplayStatus) {
    this.userDisplayStatus = userDisplayStatus;
  }

  
  public boolean isPersistent() {
    return isPersistent;
  }

  public void setIsPersistent(boolean isPersistent) {
    this.isPersistent = isPersistent;
  }

  /**
   * @return the overridePrivacy
   */
  public boolean overridePrivacy() {
    return overridePrivacy;
  }

  /**
   * @param bPrivacy the overridePrivacy to set
   */
  public void setOverridePrivacy(boolean bPrivacy) {
    this.overridePrivacy = bPrivacy;
  }

  /**
   * Sets an object as a value of an identified data key.
   * @param key The data key for which you want to set a value
   * @param value The object value to be set for the specified data key
   */
  public void setData(String key, Object value) {
    // A null key is ignored without error, so no entry is stored under it.
    if (key != null) {
      getDataMap().put(key, value);
    }
  }

  /**
   * Returns the object value of an identified data key.
   * @param key The data key for which you want to retrieve the value
   * @return The object retrieved
   */
  public Object getData(String key) {
    // Reading also creates the map if it is absent. Since values may be null, a null result does
    // not show whether the key exists.
    return getDataMap().get(key);
  }

  /**
   * Removes the object value associated with an identified data key.
   * @param key The data key to be used
   * @return Object value associated with key
   */
  public Object removeData(String key) {
    return getDataMap().remove(key);
  }
    
  /**
   * The map is created on first use, so lists that never hold data carry no map.
   */
  private HashMap<String, Object> getDataMap(){
    if(this.dataMap == null){
      this.dataMap = new HashMap<String, Object>();
    }
    return this.dataMap;
  }
}
