package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;

/**
 * Tray menu item that sets the global status to InMeeting.
 */
public class ChangeStatusInMtgAction extends ChangeStatusAction {

	public ChangeStatusInMtgAction() {
		setText(Messages.statusInMeeting);
	}

	protected String getStatus() {
		return Community.STATUS_IN_MEETING;
	}
}
