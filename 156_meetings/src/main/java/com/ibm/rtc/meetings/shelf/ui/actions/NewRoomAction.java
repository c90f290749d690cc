/*
 * Push button that asks the MeetingsShelf singleton to create a room. Its enabled state follows
 * the shelf login, but the room count limit can also switch it off.
 */
package com.ibm.rtc.meetings.shelf.ui.actions;

import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import org.eclipse.jface.action.Action;

public class NewRoomAction extends AbstractMeetingShelfAction {

	public NewRoomAction() {
		super("", Action.AS_PUSH_BUTTON);
		setToolTipText(Messages.tipCreateRoom);
	}

	public void run() {
		MeetingsShelf.getInstance().handleNewRoom();

	}
	
    /* (non-Javadoc)
     * @see com.ibm.rtc.meetings.shelf.ui.actions.AbstractMeetingShelfAction#setSToolBarManager(com.ibm.rcp.jface.action.SToolBarManager)
     */
    public void setSToolBarManager(SToolBarManager manager) {}
    
	public void shelfLoggedIn(boolean enabled) {
		isEnabled = enabled;
		// Example: with a policy maximum of 5 and 5 rooms, a login still leaves the button
		// disabled. The count is only checked when shelfLoggedIn runs, not on each click.
		if (isEnabled && MeetingShelfController.getDefault().getNumberOfRoomsForUser() >= PolicyController.getDefault().getMaxNumberOfRooms())
		{
			isEnabled = false;
		}
		firePropertyChange(ENABLED, null, null);
	}

}
