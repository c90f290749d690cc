/*
 * Listens for credential store events and, when the store is unlocked while the client works
 * offline and the hub view is alive, shows the locally kept buddy list.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.core.OfflineMgr;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreEvent;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreListener;

public class CredentialStoreAdapter implements ICredentialStoreListener {

	/**
	 *  Shows the local buddy list for event type 2 while working offline.
	 */
 	public void handleCredentialStoreEvent(CredentialStoreEvent cse) {
		switch(cse.getType()) {
			// All other event types are ignored.
			case CredentialStoreEvent.TYPE_UNLOCKED:
				if(OfflineMgr.getInstance().isWorkingOffline() && 
						ImHub.getDefault().isViewAlive()) {
					BuddyListMgr.getInstance().displayLocalBuddyList();
				}
				break;
		}
	}
}
