/*
 * Callbacks that ShelfMenu fires when the user picks a feed, a sort order or another meeting
 * server.
 */
package com.ibm.rtc.meetings.shelf.ui.sidebar;

import com.ibm.rtc.meetings.util.MeetingServerConfig;

public interface ShelfMenuListener {

	/*@note displays the given feed
	 */
	public abstract void displayFeed(int viewFeedType,
			boolean checkMeetingDate);

	public abstract void loadFromServer(MeetingServerConfig config, boolean bAdHoc);
	
	/**
	 * ShelfMenu passes 0 for room name, 1 for active participants and 2 for last accessed.
	 */
	public abstract void displaySort(int sortType);
}
