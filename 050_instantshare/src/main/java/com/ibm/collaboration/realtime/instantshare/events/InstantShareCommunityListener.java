package com.ibm.collaboration.realtime.instantshare.events;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.instantshare.pages.DialogManager;

/**
 * While a community is signed in, its invitations to view a shared screen go to the dialog
 * manager.
 */
public class InstantShareCommunityListener extends CommunityListenerAdapter {

	public void handleCommunityLoginEvent(CommunityLoginEvent evt) {
		CommunityInternal community = CommunityUtil.getCommunity(evt.getCommunityId());
		if (community == null) {
			return;
		}
		if (evt.getType() == CommunityLoginEvent.TYPE_LOGGED_IN) {
			community.getMeetingService().registerInvitationHandler(DialogManager.getDialogManager());
		} else if (evt.getType() == CommunityLoginEvent.TYPE_LOGGED_OUT && community.getMeetingService() != null) {
			// a community whose session already ended (a lost connection not won back) has no meeting service
			community.getMeetingService().unregisterInvitationHandler(DialogManager.getDialogManager());
		}
	}
}
