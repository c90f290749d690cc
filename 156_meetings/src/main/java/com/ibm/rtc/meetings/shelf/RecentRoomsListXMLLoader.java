/*
 * SAX handler that builds a list of ShelfMeeting objects from recent-rooms XML. A "recentrooms"
 * element creates the list, and each "room" element becomes one ShelfMeeting filled from its
 * attributes. After parsing, callers read the result with getRecentRoomsList, which is null if no
 * "recentrooms" element was seen.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.json.java.JSONArray;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class RecentRoomsListXMLLoader extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(RecentRoomsListXMLLoader.class.getName());
	private ArrayList<ShelfMeeting> recentrooms = null;
	
	public ArrayList<ShelfMeeting> getRecentRoomsList() {
		return recentrooms;
	}
	
	public RecentRoomsListXMLLoader() 
	{
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) 
			throws SAXException {
		// A second "recentrooms" element replaces the list, dropping rooms collected before it.
		if (qName.equals("recentrooms")) {
			recentrooms = new ArrayList<ShelfMeeting>();
		}
		else if (qName.equals("room")) {
			ShelfMeeting room = new ShelfMeeting();
			
			// Copy the element's attributes into the room
			room.setRoomName(attributes.getValue("name"));
			if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.loadingRecentRoom + room.getRoomName());
			room.setMeetingId(attributes.getValue("id"));
			room.setServerName(attributes.getValue("server"));
			// serverId is copied only when the attribute exists, so otherwise the room keeps
			// ShelfMeeting's own value.
			if (null!=attributes.getValue("serverId"))
			     room.setServerId(attributes.getValue("serverId"));
			room.setServerPort(attributes.getValue("serverPort"));
			room.setServerURL(attributes.getValue("serverURL"));
			room.setChairMeetingServerId(attributes.getValue("owner"));
			room.setCreator(attributes.getValue("creator"));			
			room.setDescription(attributes.getValue("description"));
			room.setHasPassword(attributes.getValue("hasPassword"));
			room.setIsUnlisted(attributes.getValue("isUnlisted"));			
			room.setPermanentRoomIdentifier(attributes.getValue("permaName"));
			room.setOriginType(attributes.getValue("originType"));
			room.setOriginId(attributes.getValue("originId"));
			room.setConferencingInfo(attributes.getValue("conferencingInfo"));
			// managersList holds a JSON array of strings; for example ["a","b"] becomes a
			// two-element managers array. An empty array leaves managers unset. A parse error or a
			// non-string element is logged at INFO, and the room is still added without managers.
			String json = attributes.getValue("managersList");
			if(json != null && json.length() > 0){
				try{
					JSONArray a = JSONArray.parse(json);
					int size = a.size();
					if(size > 0){
						String[] managers = new String[size];
						for(int i=0; i < size; i++){
							String e = (String)a.get(i);
							managers[i] = e;
						}
						room.setManagers(managers);
					}					
				}catch(Exception e){
					if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, e.getMessage(), e);
				}
			}
			// Rooms are added to the list opened by an earlier "recentrooms" element, which must
			// already exist at this point.
			recentrooms.add(room);
		}
		
		super.startElement(uri, localName, qName, attributes);
	}
	
}
