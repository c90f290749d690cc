/*
 * Command holding one ShelfMeeting; its process method returns at once without acting on the
 * meeting.
 */
package com.ibm.rtc.meetings.shelf.utilities;

import com.ibm.rtc.meetings.util.ShelfMeeting;
import com.ibm.rtccore.util.AbstractCommand;

public class DeleteRoomCommand extends AbstractCommand {

	private ShelfMeeting meeting;

	public DeleteRoomCommand(ShelfMeeting meeting) {
		super();
		this.meeting = meeting;
	}

	public void process() {
		return;
	}
	
}
