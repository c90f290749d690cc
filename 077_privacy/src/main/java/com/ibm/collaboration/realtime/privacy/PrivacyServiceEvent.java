/*
 * Carries one privacy change notification: an integer type taken from the constants below, the
 * affected person list, a list id and an integer reason code. All of these are fixed at
 * construction, and listeners read them back through the getters.
 */
package com.ibm.collaboration.realtime.privacy;

import java.util.EventObject;

/**
 * An event fired when privacy changes occur within communities.
 * 
 */
public class PrivacyServiceEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  /**
   * Event types.
   */
  public static final int PRIVACY_LIST_CHANGED = 1;
  public static final int PRIVACY_LIST_DENIED = 2;

  public static final int SELECTIVE_STATUS_LIST_REMOVED = 5;
  public static final int SELECTIVE_STATUS_LIST_REMOVE_FAILED = 6;
  public static final int SELECTIVE_STATUS_LIST_UPDATED = 7;
  public static final int SELECTIVE_STATUS_LIST_UPDATE_FAILED = 8;

  private final int type;
  private final PersonList personList;
  private final int reason;
  private final String listId;

  /**
   * The list and listId arguments are stored without checks, so they may be null, but EventObject
   * rejects a null source with an exception.
   */
  public PrivacyServiceEvent(Object source, int type, PersonList list,
      String listId, int reason) {
    super(source);
    this.type = type;
    this.personList = list;
    this.reason = reason;
    this.listId = listId;
  }

  public PersonList getPersonList() {
    return personList;
  }

  public int getType() {
    return type;
  }

  public String getListId() {
    return listId;
  }

  public int getReason() {
    return reason;
  }
}
