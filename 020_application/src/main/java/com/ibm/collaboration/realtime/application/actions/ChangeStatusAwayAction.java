package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;

/**
 * Tray menu item that sets the global status to Away.
 */
public class ChangeStatusAwayAction extends ChangeStatusAction {

	public ChangeStatusAwayAction() {
		setText(Messages.statusAway);
	}

	protected String getStatus() {
		return Community.STATUS_AWAY;
	}
}
