/*
 * Routes community login events into the contacts storage manager singleton: the event's type
 * picks whether the manager handles a community login for the event's community id or reloads the
 * local contacts. Lifecycle, service and status events are accepted but do nothing.
 */
package com.ibm.collaboration.realtime.contacts.storage;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;

/**
 * Forwards community login events to the contacts storage manager; the other community events
 * are ignored.
 */

public class CommunityAdapter implements CommunityListener {

  @Override
  public void handleCommunityLoginEvent(CommunityLoginEvent event) {
    // Only types 1 and 4 lead to any work; every other login event type falls to the default
    // branch and is ignored.
    switch (event.getType()) {
      case 1:
        ContactsStorageMgr.getInstance().handleCommunityLogin(event.getCommunityId());
        break;
      case 4:
        ContactsStorageMgr.getInstance().loadLocalContacts();
        break;
      default:
        break;
    }
  }

  @Override
  public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
  }

  @Override
  public void handleCommunityServiceEvent(CommunityServiceEvent event) {
  }

  @Override
  public void handleCommunityStatusEvent(CommunityStatusEvent event) {
  }
}
