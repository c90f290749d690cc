/*
 * Declares room operations: create from a MeetingRoomDataContainer, delete or join by room id, and
 * read or edit room information.
 */
package com.ibm.rtc.meetings.rooms.api;

import com.ibm.rtc.meetings.shelf.MeetingRoomDataContainer;

public interface IRoomsAPI {
	void createRoom(MeetingRoomDataContainer data);
	void deleteRoom(String roomId);
	
	void getRoomInformation(); //TODO: Return type?
	
	void editRoomInformation(); //TODO: parameters?
	void joinRoom(String roomId);
}
