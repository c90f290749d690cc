package com.ibm.collaboration.realtime.contacts.storage;

/**
 * An interface for the listener that supports contacts storage events.
 * 
 *
 */

public interface ContactStorageListener
{
  /**
   * Handles the given contact storage event.
   * @param event The event to handle.
   */
  public void handleContactStorageEvent(ContactStorageEvent event);
}
