/*
 * Chooses which logged-in community should serve meetings and tells meeting action listeners about
 * community login events. getCommunityForMeetings is static and needs no instance. The instance
 * matters only for the event callbacks, because its constructor registers it with the community
 * manager.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.List;

public class ActionUtils implements CommunityListener {

	private static ActionUtils instance = null;

	/**
	 * Registration happens here, so any ActionUtils that is built, whether through getInstance or
	 * directly, starts receiving community callbacks.
	 */
	public ActionUtils() {
		CommunityUtil.getCommunityMgr().addCommunityListener(this);
	}

	/**
	 * Creates the shared instance lazily on the first call; later calls return that same object.
	 */
	public static ActionUtils getInstance() {
		if (instance == null) {
			instance = new ActionUtils();
		}
		return instance;
	}

	public static CommunityInternal getCommunityForMeetings() {
		CommunityInternal comm = CommunityUtil.getDefaultCommunity();
		// With no default community the method returns null at once and does not scan the other
		// communities.
		if (comm == null) {
			return null;
		}

		// The default community wins if it is logged in and its MeetingServicesEnabled policy is
		// true.
		if (comm.isLoggedIn()) {
			Policy policy = PolicyCache.getInstance().getDefaultCommunityPolicy("MeetingServicesEnabled",
					(byte) 2, true);
			if (policy != null) {
				Boolean polVal = (Boolean) policy.getAttrValue();
				if (polVal.booleanValue()) {
					return comm;
				}
			}
		}

		// Otherwise every community is scanned in list order, which can include the default again,
		// and the first logged-in one whose policy is true is returned. Null means none qualifies.
		for (CommunityInternal tempComm : (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities()) {
			if (tempComm.isLoggedIn()) {
				Policy policy = PolicyCache.getInstance().getPolicy(tempComm.getId(), "MeetingServicesEnabled");
				if (policy != null) {
					Boolean polVal = (Boolean) policy.getAttrValue();
					if (polVal.booleanValue()) {
						return tempComm;
					}
				}
			}
		}
		return null;
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {

	}

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// Only login event types 1 and 2 refresh the meeting action listeners; other types are
		// ignored.
		if (event.getType() == 1 || event.getType() == 2) {
			MeetingMessageEventMgr.getInstance().notifyMeetingActionListeners();

		}
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {

	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {

	}
}
