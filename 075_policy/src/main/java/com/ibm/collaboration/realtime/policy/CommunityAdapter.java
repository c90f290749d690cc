/*
 * Routes community login and logout events to the shared PolicyCache singleton and ignores
 * lifecycle, service and status events. On logout the cache drops the policy map stored for that
 * community's id, while the cache's login handler currently does nothing.
 */
package com.ibm.collaboration.realtime.policy;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;

/**
 * Listen to community events.
 */
public class CommunityAdapter 
		   implements CommunityListener 
{		
	/**
	 *  Handles login (type 1) and logout (type 2) events on the community.
	 *  
	 *  @param event
	 */	
	@Override
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// Only the logged-in and logged-out types are handled; any other type falls through with
		// no action.
		switch (event.getType()) {
			case CommunityLoginEvent.TYPE_LOGGED_IN:
			{
				PolicyCache.getInstance().handleCommunityLoginEvent(event);
				break;
			}
			case CommunityLoginEvent.TYPE_LOGGED_OUT:
			{
				// Clearing the community's entry here stops policies from an ended session being
				// served after logout.
				PolicyCache.getInstance().handleCommunityLogoutEvent(event);
				break;
			}
		}
	}

	/**
	 * The empty bodies below exist only to satisfy the CommunityListener interface.
	 */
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
