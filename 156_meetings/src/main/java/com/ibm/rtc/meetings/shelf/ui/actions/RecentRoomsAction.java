/*
 * Radio menu entry that switches the shelf to feed 7 through displayFeed. It starts checked when
 * the stored meetings.initshelfview preference equals that same 7, so the startup view and this
 * entry agree.
 */
package com.ibm.rtc.meetings.shelf.ui.actions;

import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import org.eclipse.jface.action.Action;

public class RecentRoomsAction extends AbstractMeetingShelfAction {


	public RecentRoomsAction() {
		super(Messages.menuViewRecentRooms, Action.AS_RADIO_BUTTON);
		setText(Messages.menuViewRecentRooms);
		
		//set as DEFAULT if so
		if (MeetingsPlugin.getDefault().getPreferenceStore().getInt("meetings.initshelfview") == 7){ //$NON-NLS-1$
			this.setChecked(true);
		}
	}

	/**
	 * Returns the message text directly instead of the text stored on the Action.
	 */
	public String getText() {
		return Messages.menuViewRecentRooms;
	}

	public void run() {
		MeetingsShelf.getInstance().displayFeed(7, true);
	}

}
