/*
 * Radio menu entry that switches the shelf to feed 2 and starts checked when
 * meetings.initshelfview is 2. It is enabled only after login and only while the policy allows the
 * scheduled meetings view.
 */
package com.ibm.rtc.meetings.shelf.ui.actions;

import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import org.eclipse.jface.action.Action;

public class ScheduledMeetingsAction extends AbstractMeetingShelfAction {

	public ScheduledMeetingsAction() {
		super(Messages.menuViewMyMeetings, Action.AS_RADIO_BUTTON);
		
		//set as DEFAULT if so
		if (MeetingsPlugin.getDefault().getPreferenceStore().getInt("meetings.initshelfview") == 2){ //$NON-NLS-1$
			this.setChecked(true);
		}
	}

	public void shelfLoggedIn(boolean enabled) {
		isEnabled = enabled;
		// The policy is read only when shelfLoggedIn runs, so a later policy change shows up only
		// at the next login notification.
		if (isEnabled && !PolicyController.getDefault().getAllowScheduledMeetingsView()) {
			isEnabled = false;
		}
		firePropertyChange(ENABLED, null, null);
	}

	public String getText() {
		return Messages.menuViewMyMeetings;
	}

	public void run() {
		MeetingsShelf.getInstance().displayFeed(2, true);
	}

}
