/*
 * Reacts to credential store events by driving the community manager. Creation, unlock and
 * platform login each reload community credentials. Unlock also logs in auto-start communities
 * unless the client is working offline. Deletion resets both communities and credentials. Each
 * branch fetches the manager afresh through CommunityUtil.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.core.OfflineMgr;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreEvent;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreListener;

public class CredentialStoreAdapter implements ICredentialStoreListener {

  /*
   * (non-Javadoc)
   * @see
   * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreListener#handleCredentialStoreEvent
   * (com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreEvent)
   */
  public void handleCredentialStoreEvent(CredentialStoreEvent event) {
    // Event types with no matching case are ignored. Loading and auto-start login are called on
    // CommunityMgr, so the manager is cast to it; a manager of any other class would throw
    // ClassCastException in those branches.
    switch (event.getType()) {
    case CredentialStoreEvent.TYPE_CREATED:
      // Load the credentials
      ((CommunityMgr) CommunityUtil.getCommunityMgr()).loadCommunityCredentials();
      break;
    case CredentialStoreEvent.TYPE_UNLOCKED:
      // Load the credentials
      ((CommunityMgr) CommunityUtil.getCommunityMgr()).loadCommunityCredentials();

      // Login to any auto-start communities if we're not offline
      if (!OfflineMgr.getInstance().isWorkingOffline()) ((CommunityMgr) CommunityUtil
          .getCommunityMgr()).loginAutoStartCommunities();
      break;
    case CredentialStoreEvent.TYPE_DELETED:
      // Reset the communities
      CommunityUtil.getCommunityMgr().resetCommunities(CommunityServiceInternal.RESET_COMMS_AND_CREDS);
      break;
    case CredentialStoreEvent.TYPE_PLATFORM_LOGIN:
      // Load the credentials
      ((CommunityMgr) CommunityUtil.getCommunityMgr()).loadCommunityCredentials();
      break;
    }
  }
}
