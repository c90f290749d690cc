package com.ibm.collaboration.realtime.contacts.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

/**
 * A RetrievalJob that retrieves the contacts from remote storage.
 */

class ContactsRetrievalJob extends RetrievalJob {
  /**
   * Stores the contacts XML in the job.
   */
  private String contacts;

  /**
   * Constructs the job with the given community.
   * @param community The community within which this job will execute.
   */
  ContactsRetrievalJob(CommunityInternal community) {
    super(community, "ContactsRetrievalJob");
  }
  
  /**
   * Retrieves the contacts.
   * @return The contacts.
   */
  protected String getContacts() {
    // Null until handleRetrievalSuccess has run.
    return contacts;
  }

  /**
   * Retrieves the storage key for the contacts.
   * @return The key.
   */
  protected int getItemKey() {
    // Same key as ContactsStorageJob uses, so a retrieval reads what a storage job wrote.
    return ContactsStorageMgr.STORAGE_KEY_PARTICIPANTS;
  }

  /**
   * Obtains the label of the item being retrieved.
   * @return The label of the item being retrieved.
   */
  protected String getItemType() {
    return "contacts";
  }

  /**
   * Processes the storage service event for the successful retrieval of the contacts.
   * @param event The storage service event.
   */
  protected void handleRetrievalSuccess(StorageServiceEvent event) {
    // The item is decoded as a UTF string and passed through verifyRemoteStorageXmlString. Its
    // result is kept as returned and is what getContacts later gives back.
    contacts = verifyRemoteStorageXmlString(event.getStorageItem().getValueAsUTFString());
  }
}
