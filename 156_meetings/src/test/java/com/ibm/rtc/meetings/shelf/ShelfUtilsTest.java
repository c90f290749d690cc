package com.ibm.rtc.meetings.shelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rtc.meetings.util.ShelfMeeting;

import org.junit.jupiter.api.Test;

/** Joining a room from its URL: the shelf reads server, owner and room name out of the link. */
class ShelfUtilsTest {

	@Test
	void roomUrlFillsTheRoom() {
		ShelfMeeting room = new ShelfMeeting();
		assertTrue(ShelfUtils.fillMeetingRoomFromURL(room, "https://localhost:8443/stmeetings/room/alice/weekly%20sync"));
		assertEquals("localhost", room.getServerName());
		assertEquals("8443", room.getServerPort());
		assertEquals("https://localhost:8443", room.getServerURL());
		assertEquals("alice", room.getChair());
		assertEquals("weekly sync", room.getPermanentRoomIdentifier());
		assertEquals("room/alice/weekly sync", room.getCalendarMeetingRoomJoinPath());

		// the owner and the room name are both needed; other links are no rooms
		assertFalse(ShelfUtils.fillMeetingRoomFromURL(new ShelfMeeting(), "https://localhost/stmeetings/room/alice"));
		assertFalse(ShelfUtils.fillMeetingRoomFromURL(new ShelfMeeting(), "https://localhost/other/page"));
	}
}
