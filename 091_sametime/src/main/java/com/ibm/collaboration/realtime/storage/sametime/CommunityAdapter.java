/*
 * Listens for community events and acts only when a login starts, asking the storage utility for
 * the storage service of the community whose id the event carries; service, lifecycle and status
 * events are ignored.
 */
package com.ibm.collaboration.realtime.storage.sametime;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.storage.StorageServiceUtil;

public class CommunityAdapter implements CommunityListener {

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
	}

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// Login event types other than login-started match no case and do nothing.
		switch (event.getType()) {
			// logged in: make sure a storage service exists for the community
			case CommunityLoginEvent.TYPE_LOGIN_STARTED:
				// The returned service is discarded; the call is made only for its effect.
				StorageServiceUtil.getStorageService(CommunityUtil.getCommunity(event.getCommunityId()));
				break;
		}

	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}

}
