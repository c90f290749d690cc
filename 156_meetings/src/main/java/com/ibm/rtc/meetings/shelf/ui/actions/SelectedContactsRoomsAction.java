/*
 * Radio menu entry that switches the shelf to feed 5 and starts checked when
 * meetings.initshelfview is 5. After login it stays disabled when the policy reports a cloud
 * deployment.
 */
package com.ibm.rtc.meetings.shelf.ui.actions;

import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import org.eclipse.jface.action.Action;

public class SelectedContactsRoomsAction extends AbstractMeetingShelfAction {

	public SelectedContactsRoomsAction() {
		super(Messages.menuViewSelRooms, Action.AS_RADIO_BUTTON);
		
		//set as DEFAULT if so
		if (MeetingsPlugin.getDefault().getPreferenceStore().getInt("meetings.initshelfview") == 5){ //$NON-NLS-1$
			this.setChecked(true);
		}
	}

	public void shelfLoggedIn(boolean enabled) {
		isEnabled = enabled;
		// The cloud test is made only when shelfLoggedIn runs, and it can only turn the login
		// result off, never on.
		if (isEnabled && PolicyController.getDefault().isCloud()) {
			isEnabled = false;
		}
		firePropertyChange(ENABLED, null, null);
	}

	public String getText() {
		return Messages.menuViewSelRooms;
	}

	public void run() {
		MeetingsShelf.getInstance().displayFeed(5, true);
	}

}
