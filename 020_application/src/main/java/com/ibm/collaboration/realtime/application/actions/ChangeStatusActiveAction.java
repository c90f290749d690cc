package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;

/**
 * Tray menu item that sets the global status to Available.
 */
public class ChangeStatusActiveAction extends ChangeStatusAction {

	public ChangeStatusActiveAction() {
		setText(Messages.statusAvailable);
	}

	protected String getStatus() {
		return Community.STATUS_AVAILABLE;
	}
}
