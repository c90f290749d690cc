/*
 * Reloads local contacts through the storage manager when a FpccEnabled message event arrives, and
 * tells the caller whether it handled the event.
 */
package com.ibm.collaboration.realtime.contacts.storage;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * Listens for FpccEnabled message events from Magic Carpet.
 * 
 */

public class ContactsStorageMessageEventListener extends MessageEventAdapter {

  public boolean handleMessageEvent(MessageEvent e) {
    if (e.matches(MessageEventConstants.FpccEnabled)) {
      ContactsStorageMgr.getInstance().loadLocalContacts();
      return true;
    }
    // Returning false reports every other event as not handled.
    return false;
  }
  
}
