package com.ibm.collaboration.realtime.contacts.storage;

import java.util.EventObject;

/**
 * This event notifies of the changes to the contacts storage.
 *
 */

public class ContactStorageEvent extends EventObject
{
  /**
   * Contacts were saved into the local storage.
   */
  public static final int TYPE_CONTACTS_SAVED_LOCALLY = 1;

  /**
   * Contacts were saved into the remote storage.
   */
  public static final int TYPE_CONTACTS_SAVED_REMOTELY = 2;

 /**
  * Contacts were removed locally. 
  */
  public static final int TYPE_CONTACTS_REMOVED_LOCALLY = 3;

  /**
   * This contact storage event's type.
   */
  private final int type;

  /**
   * Constructs an event with a given source object and type.
   * @param source The object on which this event occurred.
   * @param type The type of this event.
   */
  public ContactStorageEvent(Object source, int type)
  {
    // EventObject throws IllegalArgumentException for a null source.
    super(source);
    // Any int is accepted as the type, not only the TYPE_ constants.
    this.type = type;
  }

  /**
   * Returns this event's type.
   * @return This event's type.
   */
  public int getType()
  {
    return type;
  }
}
