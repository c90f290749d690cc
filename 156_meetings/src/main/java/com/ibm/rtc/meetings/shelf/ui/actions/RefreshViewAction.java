/*
 * Push button that asks the shelf to refresh its view. When no MeetingsShelf instance exists yet,
 * running it does nothing.
 */
package com.ibm.rtc.meetings.shelf.ui.actions;

import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import org.eclipse.jface.action.Action;

public class RefreshViewAction extends AbstractMeetingShelfAction {

	public RefreshViewAction() {
		super("", Action.AS_PUSH_BUTTON);
		setToolTipText(Messages.tipRefresh);
	}

	public void run() {
		if (MeetingsShelf.getInstance() != null) {
			MeetingsShelf.getInstance().handleRefreshView();
		}
	}

}
