package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;

/**
 * Tray menu item that sets the global status to Dnd.
 */
public class ChangeStatusDndAction extends ChangeStatusAction {

	public ChangeStatusDndAction() {
		setText(Messages.statusDnd);
	}

	protected String getStatus() {
		return Community.STATUS_DND;
	}
}
