package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.Iterator;
import java.util.List;

/**
 * Utilities to determine if policy supports meetings
 */
public class ActionUtils implements CommunityListener {
	
	/**
	 * Only getInstance() fills this field; each construction, including a direct call to the
	 * public constructor, adds another community listener.
	 */
	private static ActionUtils instance = null;
	
	/**
	 * Registering here means the instance receives login events as soon as it is created.
	 */
	public ActionUtils() {
		CommunityUtil.getCommunityMgr().addCommunityListener(this);
	}
	
	public static ActionUtils getInstance() {
		if (instance == null) {
			instance = new ActionUtils();
		}
		return instance;
	}

	/**
	 * Get a logged in community which has MeetingServicesEnabled
	 * @return the community, or null if there is none
	 */
	public static CommunityInternal getCommunityForMeetings() {
		Policy val = null;
		
		// First check the default community
		CommunityInternal defCommunity = CommunityUtil.getDefaultCommunity();
		// With no default community, the other communities are not checked at all.
		if (defCommunity == null)
			// No Default so there are no meeting capable communities
			return null;
		if (defCommunity.isLoggedIn()) {
			// The default community is checked first, so it wins when several logged-in
			// communities have meeting services enabled.
			val = PolicyCache.getInstance().getDefaultCommunityPolicy("MeetingServicesEnabled", (byte) 2, true);
			// A missing policy counts as disabled; a non-Boolean attribute value throws
			// ClassCastException.
			if (val != null && ((Boolean)val.getAttrValue()).booleanValue())
				return defCommunity;
		}
		
		// We didn't find one in the default community, so check all communities
		List communities = CommunityUtil.getAllCommunities();
		// Returns the first logged-in community, in list order, whose policy is true.
		for (Iterator iter = communities.iterator(); iter.hasNext(); ) {
			CommunityInternal com1 = (CommunityInternal) iter.next();
			if (com1.isLoggedIn()) {
				val = PolicyCache.getInstance().getPolicy(com1.getId(), "MeetingServicesEnabled");
				if (val != null && ((Boolean)val.getAttrValue()).booleanValue())
					return com1;
			}
		}
		return null;
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
	}

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// Only these two login event types re-evaluate action enablement; all other types are
		// ignored.
		if (event.getType() == CommunityLoginEvent.TYPE_LOGGED_IN 
				|| event.getType() == CommunityLoginEvent.TYPE_LOGGED_OUT) {
			MeetingMessageEventMgr.getInstance().notifyMeetingActionListeners();
		}
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}
	
}
