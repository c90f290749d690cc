package com.ibm.collaboration.realtime.contacts.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

import java.util.logging.Level;

/**
 * Represents a contacts remote storage job.
 */

class ContactsStorageJob extends StorageJob {
  /**
   * Stores the contacts to be saved.
   */
  private final String contacts;
  
  
  /**
   * Constructs a storage job with the given parameters.
   * @param community The community through which the storage operation will be performed.
   * @param contacts The contacts to be saved remotely.
   */
  ContactsStorageJob(CommunityInternal community, String contacts) {
    super(community, "ContactsStorageJob");
    
    // The XML is fixed when the job is built. Saving later changes to contacts needs a new job.
    this.contacts = contacts;
  }

  /**
   * Obtains the key for use with remote storage operations.
   * @return The storage key.
   */
  protected int getItemKey() {
    return ContactsStorageMgr.STORAGE_KEY_PARTICIPANTS;
  }

  /**
   * Obtains the name of the item being saved.
   * @return The name of the item being saved.
   */
  protected String getItemType() {
    return "contacts";
  }
  
  /**
   * Obtains a storage item representing the contacts XML of this job
   * @return The storage item to be added to remote storage.
   */
  protected StorageItem getStorageItem() {
    byte[] utf8 = getStorageBytes(contacts, true);
    // The item is keyed with the same constant that getItemKey returns, so the stored item and the
    // job refer to one key.
    return new StorageItem(ContactsStorageMgr.STORAGE_KEY_PARTICIPANTS, utf8);
  }

  /**
   * Handles the given event for a successful storage operation.
   * @param event The storage service event.
   */
  protected void handleStorageSuccess(StorageServiceEvent event) {
    // Success is only logged at FINE. No listener is notified from here.
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Contacts storage succeeded.");
    }
  }
  
  /**
   * Handles the given event for a failed storage operation.
   * @param event The storage service event.
   */
  protected void handleStorageFailure(StorageServiceEvent event) {
    // Failure is only logged at FINE. This method neither retries nor reports to callers.
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Contacts storage failed.");
    }
  }
}
