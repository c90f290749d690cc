/*
 * Holds one meeting room's details in public fields and fills some of them from a room JSON
 * object. populateFromJson copies the id with its whitespace turned into underscores, and it
 * copies the name into both roomName and roomDisplayName. It also copies the owner, the
 * conferencing info as a serialized string, the join path and the origin type. It then always
 * recomputes maxUserCnt from the extended data. Fields whose keys are absent keep their earlier
 * values, and the remaining public fields are left for callers to set. isCloud reports whether
 * originType is ll-meeting.
 */
package com.ibm.rtc.meetings.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Properties;

/**
 * Meeting Info
 */
public class MeetingRoomInfo {
	
	/**
	 * JSON key names for room attributes; populateFromJson reads only some of them.
	 */
	public static final String ROOM_ACTIVEUSERCOUNT = "activeUserCount";
	public static final String ROOM_ALLOWSVIDEO = "allowsVideo";
	public static final String ROOM_CALLDATA = "callData";
	public static final String ROOM_CREATEDDATE = "createdDate";
	public static final String ROOM_CREATOR = "creator";
	public static final String ROOM_DESCRIPTION = "description";
	public static final String ROOM_FROMCALENDAR = "fromCalendar";
	public static final String ROOM_HAS_PASSWORD = "hasPassword";
	public static final String ROOM_ID = "id";
	public static final String ROOM_IS_ENCRYPTED = "isEncrypted";
	public static final String ROOM_IS_LARGE = "largeMeetings";
	public static final String ROOM_ORG = "org";
	public static final String ROOM_ORIGIN_ID ="originId";
	public static final String ROOM_ORIGIN_TYPE ="originType";
	public static final String ROOM_EXTENDED = "extendedData";
	public static final String ROOM_IS_RESTRICTED_MANAGED_ACCESS = "isRestricted";
	public static final String ROOM_ISUNLISTED = "isUnlisted";
	public static final String ROOM_JOIN_PATH = "joinPath";
	public static final String ROOM_LASTACCESSED = "lastAccessed";
	public static final String ROOM_MANAGERS = "managersList";
	public static final String ROOM_NAME = "name";
	public static final String ROOM_OWNER = "owner";
	public static final String ROOM_OWNERNAME = "ownerName";
	public static final String ROOM_PERMANENT_ROOM_IDENTIFIER = "permaName";
	public static final String ROOM_CONFERENCINGINFO = "conferencingInfo";
	public static final String ROOM_PASSWORD = "password";
	public static final String ROOM_MEETING_ID = "meetingId";
	public static final String ROOM_LIBRARYSIZE = "librarySize";
	public static final String ROOM_ISDISPOSABLE = "isDisposable";
	
	public String meetingServerUrl;
	public String meetingServerHostName;	
	public String normalizedSpaceId;
	public String roomPassword = null;
	public String roomDisplayName;
	public String userName;
	public String userDisplayName;
	public String userPassword;
	public String roomName;
	public String roomOwnerId;
	public String confInfo;
	public String joinPath = null;
	public String originType = null;
	/**
	 * -1 means no limit was found. populateFromJson overwrites it on every call and sets it back
	 * to -1 when the extended data has no limit.
	 */
	public int maxUserCnt = -1;
	public Properties serverVersionProperties;
	public long activeUserCnt;
	public boolean isManagedAccess;
	public String accessControlPolicy;
	public boolean hasPwd;
	public String[] managers;
	/**
	 * Not filled by populateFromJson; the extendedData in populateMaxUser is a separate local
	 * variable.
	 */
	public JSONArray extendedData;
	public String org;
	
	public MeetingRoomInfo(){
		
	}
	/**
	 * Parse the room properties in to the MeetingRoomInfo elements.
	 * @param roomObject 
	 * {@link JSONObject} containing the room attributes
	 */
	public void populateFromJson(final JSONObject roomObject) {
		// Setting the ID aka DB id
		if(roomObject.containsKey(ROOM_ID)){
			// Only the normalized form is stored; the raw id is not kept.
			normalizedSpaceId = normalizeSpaceId((String)roomObject.get(ROOM_ID));		
		}
		if(roomObject.containsKey(ROOM_NAME)){
			roomName = (String)roomObject.get(ROOM_NAME);
			roomDisplayName = (String)roomObject.get(ROOM_NAME);
		}
		if(roomObject.containsKey(ROOM_OWNER))
			roomOwnerId = (String)roomObject.get(ROOM_OWNER);
		if(roomObject.containsKey(ROOM_CONFERENCINGINFO)){
			final JSONObject conferencingInfoObject = (JSONObject)roomObject.get(ROOM_CONFERENCINGINFO);
			try {
				// If serializing fails, the trace is printed and confInfo keeps its previous
				// value.
				confInfo = conferencingInfoObject.serialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(roomObject.containsKey(ROOM_JOIN_PATH)){
			joinPath = (String)roomObject.get(ROOM_JOIN_PATH);
		}
		if(roomObject.containsKey(ROOM_ORIGIN_TYPE)){
			originType = (String)roomObject.get(ROOM_ORIGIN_TYPE);
		}
		
		maxUserCnt = populateMaxUser(roomObject);			
	}
	
	/**
	 * Checks if the maxUserCnt was set as part of the extended properties of the room
	 * @param jsonObject
	 */
	private int populateMaxUser(final JSONObject jsonObject){
		// Every extended entry is scanned, so when several carry maxUserCnt the last one wins: 50
		// then 100 gives 100.
		int userCnt = -1;
		if(jsonObject.containsKey(ROOM_EXTENDED)){
			JSONArray extendedData = (JSONArray)jsonObject.get(ROOM_EXTENDED);
			if(extendedData.size() > 0 ){
				for(int i = 0; i < extendedData.size(); i++){
					JSONObject extendedObject = (JSONObject)extendedData.get(i);
					// Get information about the source from the object
					if(extendedObject.containsKey("com.ibm.rtc.meeting.lotuslive")){
						JSONObject lotusLiveObject = (JSONObject)extendedObject.get("com.ibm.rtc.meeting.lotuslive");
						if(lotusLiveObject.containsKey("maxUserCnt")){
							userCnt = (Integer)lotusLiveObject.get("maxUserCnt");
						}
					}
				}
				return userCnt;
			}
		}
		return userCnt;	
	}

	protected static String normalizeSpaceId(String spaceId){
		// Each space, tab, newline or carriage return becomes one underscore, so "a  b" with two
		// spaces becomes "a__b".
		return spaceId.replaceAll("[ \t\n\r]", "_"); // replace whitespace with an underscore
	}
	
	/**
	 * Trims before comparing, so " ll-meeting " counts; the match is case-sensitive, and a null
	 * originType gives false.
	 */
	public boolean isCloud() {
		if (null!=originType){
			if (originType.trim().equals("ll-meeting"))
				return true;
		}
		return false;
	}

}
