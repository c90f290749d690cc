/*
 * Push button with an empty label and an invite tooltip; running it passes the invite work to the
 * MeetingsShelf singleton, which must exist by then.
 */
package com.ibm.rtc.meetings.shelf.ui.actions;

import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import org.eclipse.jface.action.Action;

public class InvitePersonAction extends AbstractMeetingShelfAction {


	public InvitePersonAction() {
		super("", Action.AS_PUSH_BUTTON);
		setToolTipText(Messages.tipInviteToSelected);
	}

	public void run() {
		MeetingsShelf.getInstance().handleInvitePersons();

	}

}
