package com.ibm.rtc.meetings.shelf.jobs;

import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.net.HttpURLConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A Job run in the UI thread upon return from a ROST create meeting call with
 * the create meeting dialog as the source.
 */
public class CreateRoomDlgResponseJob extends CreateRoomResponseJob {

	protected String serverName;

	public CreateRoomDlgResponseJob(String serverName) {

		super();
		// A null or empty server name counts as the active server, so My Rooms is still shown for
		// it.
		this.serverName = serverName;

	}

	/**
	 * Execute in the UI thread. On success count the new room for the user and
	 * show My Rooms on the shelf view when the room was created on the active
	 * server. Error handling is left to the base class.
	 * 
	 */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {

		if (itsResponseCode == HttpURLConnection.HTTP_OK) {

			// Increment the number of rooms stored in the meeting server config
			MeetingShelfController.getDefault()
					.incrementNumberOfRoomsForUser(session);

			// show My Rooms if we are successfully creating from the create
			// room dialog on the view for the active server
			if (MeetingShelfController.getDefault().getMeetingsShelf() != null && 
					onSuccessShowMyRooms &&
				(serverName == null || serverName.length() == 0 || 
				serverName.equals(PreferencesUtil.getLastActiveServerConfig().getHostName())) ) {
				
				MeetingShelfController.getDefault().getMeetingsShelf()
						.displayFeed(4, false);
			}

		}
		// The base class always runs next, so a failed create still gets its error message; on
		// HTTP_OK it only returns OK.
		return super.runInUIThread(monitor);
	}

}
