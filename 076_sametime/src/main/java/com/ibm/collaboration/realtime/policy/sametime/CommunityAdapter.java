/*
 * Routes community login events to the policy managers by event type. A finished login feeds the
 * two policy caches, and the start of a login sets up the managed settings helper and the admin
 * update site job manager. A logout clears the caches and the job manager's state. Other login
 * event types and the lifecycle, status and service callbacks do nothing.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.policy.sametime.managedsettings.ManagedSettingsPolicyHelper;

/**
 * Community listener that forwards login events to the policy managers.
 */
public class CommunityAdapter implements CommunityListener {

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		switch (event.getType()) {
			
			// logged in
			case CommunityLoginEvent.TYPE_LOGGED_IN:
				SametimePolicyCacheMgr.getInstance().handleCommunityLoginEvent(event);
				AddOnPolicyCache.getInstance().handleCommunityLoginEvent(event);
				break;
				
			// login started
			case CommunityLoginEvent.TYPE_LOGIN_STARTED:
				ManagedSettingsPolicyHelper.getInstance().handleLoginStarted();
				// The job manager registers its listener for policy changes and user resets only
				// on its first call, since it checks whether one already exists.
				AdminUpdateSitePolicyJobMgr.getInstance().handleLoginStarted();
				break;
				
			// logged out
			case CommunityLoginEvent.TYPE_LOGGED_OUT:
				SametimePolicyCacheMgr.getInstance().handleCommunityLogoutEvent(event);
				AddOnPolicyCache.getInstance().handleCommunityLogoutEvent(event);
				// The job manager checks whether the event is for the default community. For that
				// community it forgets any policy URL it saw and cancels a pending
				// preference-based job.
				AdminUpdateSitePolicyJobMgr.getInstance().handleLoggedOut(event);
				break;
				
			// Any other login event type falls through with no effect.
			default:
				break;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLifecycleEvent(com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent)
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		// NOOP
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityStatusEvent(com.ibm.collaboration.realtime.im.community.CommunityStatusEvent)
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		// NOOP
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityServiceEvent(com.ibm.collaboration.realtime.im.community.CommunityServiceEvent)
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		// NOOP

	}

}
