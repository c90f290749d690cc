package com.ibm.rtc.meetings.shelf;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class builds ShelfMeeting objects from meeting room JSON.
 *
 */
public class JsonReader {

	private static final Logger logger = Logger.getLogger(JsonReader.class.getName());
	protected ShelfSession meetingsManager = null;


	public JsonReader() {
		
	}

	/**
	 * This class uses a ShelfSession API to retrieve the meeting rooms.
	 * @param ssm the session used to query the server
	 */
	public JsonReader(ShelfSession ssm) {
		meetingsManager = ssm;
	}
	
	/**
	 * This method takes a JSONArray of MeetingRooms in getRoom json form, and
	 * converts them to an ArrayList of ShelfMeetings.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<ShelfMeeting> getShelfMeetings(JSONArray meetings) {
		
		// The meetings in getRoom form
		if (meetings != null && meetings.size() > 0 && meetingsManager != null) {
			// A null or empty array, or a missing session, gives a new empty list, never null.
			ArrayList<ShelfMeeting> result = new ArrayList<ShelfMeeting>();
			if (logger.isLoggable(Level.FINE)) 
				logger.fine(LogMessages.arrayvalue + meetings);
			
			// Read the server values from the ShelfSession once, before the
			// meetings are created and filled.
			String currentServerName = meetingsManager.getCurrentServerName();
			String currentServerID = meetingsManager.getCurrentServerID();
			String currentServerURL = meetingsManager.getCurrentServerURL();
			String currentServerPort = meetingsManager.getCurrentServerPort();
			String currentServerUserName = meetingsManager.getCurrentServerUserName();
			
	    	for (Iterator<JSONObject> it = meetings.iterator(); it.hasNext();) {
	    		JSONObject currentMeeting = it.next();
	    		
	    		ShelfMeeting bm = new ShelfMeeting();		

	            // Fill the ShelfMeeting with all the necessary values that can be retrieved 
	            // from the incoming room object.
	    		boolean ANameExists = JsonReader.fillMeeting(bm, currentMeeting, currentServerID, 
							currentServerName, currentServerPort, currentServerURL, currentServerUserName);
	    		
            	// Only if the room has a name will we create a shelf meeting
            	if (ANameExists) {
            		result.add(bm);
            		if (logger.isLoggable(Level.FINE)) 
            			logger.log(Level.FINE, LogMessages.meetingvalue + bm.getRoomName());
            	}
	    	}
	    	return result;
			
		} else {
			return new ArrayList<ShelfMeeting>();
		}
		
	}
	
	/**
	 * This method returns an ArrayList of ShelfMeetings from a Server.
	 * @param myMeetingsOnly If true, then return the list of 'My Meetings', otherwise an empty list
	 */
	public ArrayList<ShelfMeeting> getMeetings(boolean myMeetingsOnly) {
		if (myMeetingsOnly) {
			return getMyMeetings();
		} else {
			return new ArrayList<ShelfMeeting>();
		}
 	}
	
	/**
	 * This method returns the Meetings from the session's "my rooms" call.
	 * @return The list of ShelfMeetings of the user
	 */
	public ArrayList<ShelfMeeting> getMyMeetings() {
		ArrayList<ShelfMeeting> meetings =  new ArrayList<ShelfMeeting>();
		// Any exception is logged at INFO and an empty list is returned, so a failure looks the
		// same as having no rooms.
		try {
			if (meetingsManager != null) {
				JSONArray allmeetings = meetingsManager.getMyRooms();
				meetings = getShelfMeetings(allmeetings);
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
		}
		return meetings;
	}

	/**
	 * This method returns the Meetings owned by the given user.
	 * @return The list of ShelfMeetings that the user owns
	 */
	public ArrayList<ShelfMeeting> getOwnerMeetings(String username) {
		ArrayList<ShelfMeeting> meetings =  new ArrayList<ShelfMeeting>();
		// Errors give an empty list, as in getMyMeetings.
		try {
			if (meetingsManager != null) {
				JSONArray allmeetings = meetingsManager.getOwnerRooms(username);
				meetings = getShelfMeetings(allmeetings);
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
		}
		return meetings;
	}

	/**
	 * This method returns the Meetings that match the search string.
	 * @return The list of ShelfMeetings found for this string
	 */
	public ArrayList<ShelfMeeting> searchMeetings(String searchString, boolean lotusLive) {
		ArrayList<ShelfMeeting> meetings =  new ArrayList<ShelfMeeting>();
		// Errors give an empty list, as in getMyMeetings.
		try {
			if (meetingsManager != null) {
				JSONArray allmeetings = meetingsManager.searchRooms(searchString, lotusLive);
				meetings = getShelfMeetings(allmeetings);
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
		}
		return meetings;
	}
	
	/**
	 * Fill the ShelfMeeting values with the passed in MeetingRoom values
	 * @param bm Shelf Meeting to be filled
	 * @param currentMeeting JSONObject containing room information in getRoom JSON form
	 * @param currentServerID the selected serverID
	 * @param currentServerName the selected server name
	 * @param port the selected server port
	 * @param url the selected server URL
	 * @return True if the currentMeeting has a "name" or an "id", false otherwise.
	 */
	public static boolean fillMeeting(ShelfMeeting bm, JSONObject currentMeeting, String currentServerID, 
									String currentServerName, String port, String url) {
		// Passes a null user name, so any join-path policy comes only from the server-wide
		// policies.
		return fillMeeting(bm, currentMeeting, currentServerID, currentServerName, 
				port, url, null);
	}
	
	/**
	 * Fill the ShelfMeeting values with the passed in MeetingRoom values
	 * @param bm Shelf Meeting to be filled
	 * @param currentMeeting JSONObject containing room information in getRoom JSON form
	 * @param currentServerID the selected serverID
	 * @param currentServerName the selected server name
	 * @param port the selected server port
	 * @param url the selected server URL
	 * @param theUserName the user name (if any)
	 * @return True if the currentMeeting has a "name" or an "id", false otherwise.
	 */
	public static boolean fillMeeting(ShelfMeeting bm, JSONObject currentMeeting, String currentServerID, 
									String currentServerName, String port, String url, String theUserName) {
		// Becomes false only when the room has neither "name" nor "id".
		boolean ANameExists = true;
		
        // Fill the ShelfMeeting with all the necessary values that can be retrieved 
        // from the incoming room object.
	    bm.setServerName(currentServerName);
	    // Server fields are set even on rooms that are later rejected for having no name.
	    bm.setServerId(currentServerID);
	    bm.setServerPort(port);
	    bm.setServerURL(url);
	    
        // Each key is copied only when present. The casts expect String values. A wrong type
        // throws ClassCastException, which drops the whole list in the callers.
        if (currentMeeting.containsKey("name")) //$NON-NLS-1$
        	bm.setRoomName((String)currentMeeting.get("name")); //$NON-NLS-1$
        if (currentMeeting.containsKey("id")) //$NON-NLS-1$
        	bm.setMeetingId((String)currentMeeting.get("id")); //$NON-NLS-1$
        if (currentMeeting.containsKey("owner")) //$NON-NLS-1$
        	bm.setChairMeetingServerId((String)currentMeeting.get("owner")); //$NON-NLS-1$
        if (currentMeeting.containsKey("ownerName")) //$NON-NLS-1$
        	bm.setChairMeetingServerName((String)currentMeeting.get("ownerName")); //$NON-NLS-1$
        if (currentMeeting.containsKey("creator")) //$NON-NLS-1$
        	bm.setCreator((String)currentMeeting.get("creator")); //$NON-NLS-1$
        if (currentMeeting.containsKey("description")) //$NON-NLS-1$
        	bm.setDescription((String)currentMeeting.get("description")); //$NON-NLS-1$
        if (currentMeeting.containsKey("activeUserCount"))
        	bm.setActiveUserCount((Long)currentMeeting.get("activeUserCount")); //$NON-NLS-1$
        if (currentMeeting.containsKey("lastAccessed")) //$NON-NLS-1$
        	bm.setLastAccessedDate((Long)currentMeeting.get("lastAccessed")); //$NON-NLS-1$
        if (currentMeeting.containsKey("hasPassword")) { //$NON-NLS-1$
			Object password = currentMeeting.get("hasPassword"); //$NON-NLS-1$
			// The value may arrive as a JSON boolean or a string. Both are stored as text, for
			// example true becomes "true".
			if (password instanceof Boolean) {
				String theValue = ((Boolean)password).toString();
				bm.setHasPassword(theValue);
			}
			else
				bm.setHasPassword((String)currentMeeting.get("hasPassword")); //$NON-NLS-1$
        }
        if (currentMeeting.containsKey("isUnlisted")) { //$NON-NLS-1$
			Object unlisted = currentMeeting.get("isUnlisted"); //$NON-NLS-1$
			if (unlisted instanceof Boolean) {
				String theValue = ((Boolean)unlisted).toString();
				bm.setIsUnlisted(theValue);
			}
			else
                bm.setIsUnlisted((String)currentMeeting.get("isUnlisted")); //$NON-NLS-1$
        }
        if (currentMeeting.containsKey("conferencingInfo")) { //$NON-NLS-1$
			Object conferencingInfo = currentMeeting.get("conferencingInfo"); //$NON-NLS-1$
			// A string is stored as it is. An object is serialized to JSON text, and if that fails
			// the field is left unset. Any other type is ignored.
			if (conferencingInfo instanceof String)
				bm.setConferencingInfo((String)currentMeeting.get("conferencingInfo")); //$NON-NLS-1$
			else if (conferencingInfo instanceof JSONObject) {
				JSONObject json = (JSONObject)currentMeeting.get("conferencingInfo"); //$NON-NLS-1$
				try {
					bm.setConferencingInfo(json.serialize());
				}
				catch (Exception e) {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, e.getMessage(), e);
				}
			}
        }
        if (currentMeeting.containsKey("callData")) //$NON-NLS-1$
			bm.setCallData((String)currentMeeting.get("callData"));	 //$NON-NLS-1$
        if (currentMeeting.containsKey("allowsVideo")) { //$NON-NLS-1$
			Object vid = currentMeeting.get("allowsVideo"); //$NON-NLS-1$
			if  (vid instanceof Boolean) {
				String theValue = ((Boolean)vid).toString();
				bm.setAllowsVideo(theValue);
			}
			else
				bm.setAllowsVideo((String)currentMeeting.get("allowsVideo")); //$NON-NLS-1$
        }
        if (currentMeeting.containsKey("managersList")) { //$NON-NLS-1$
    		JSONArray managers = (JSONArray)currentMeeting.get("managersList"); //$NON-NLS-1$
    		int len = managers.size();
    		// An empty managersList leaves the managers unset.
    		if (len > 0) {
    			String[] strings = new String[len];
    			for (int i = 0; i < len ; i++) {
    	    		strings[i] = (String)managers.get(i);
    			}
    			bm.setManagers(strings);
    		}
        }
        if (currentMeeting.containsKey("permaName"))//$NON-NLS-1$
        	bm.setPermanentRoomIdentifier((String)currentMeeting.get("permaName"));//$NON-NLS-1$
        if (currentMeeting.containsKey("isRestricted"))//$NON-NLS-1$
        	bm.setRoomIsManagedAccess((Boolean)currentMeeting.get("isRestricted"));//$NON-NLS-1$
        
        // This runs after "id" was copied. A room without "name" takes its id as its name.
        if (!currentMeeting.containsKey("name")) { //$NON-NLS-1$
        	// No "name" variable, then set the name to id
        	if (currentMeeting.containsKey("id")) //$NON-NLS-1$
        		bm.setRoomName((String)currentMeeting.get("id")); //$NON-NLS-1$
        	else
           		ANameExists = false;
		}		
        if (currentMeeting.containsKey("joinPath")) { //$NON-NLS-1$
        	bm.setRoomJoinPath((String)currentMeeting.get("joinPath")); //$NON-NLS-1$
        	// Get the setting from the cached server policies
        	if (url != null && theUserName != null) {
	        	Map polMap = PolicyCache.getPolicyCache().getPolicies(url, theUserName);
	        	if (polMap != null && polMap.containsKey("meetingroomcenter.useUUIDBasedURLs")) { //$NON-NLS-1$
	        		Policy polVal = (Policy)polMap.get("meetingroomcenter.useUUIDBasedURLs"); //$NON-NLS-1$
	        		bm.setDisplayJoinPath(Boolean.valueOf(polVal.getValue()));
	        	}
        	}
        	else if (url != null && theUserName == null) {
        		Map polMap2 = PolicyCache.getPolicyCache().getServerPolicies(url);
        		if (polMap2 != null && polMap2.containsKey("meetingroomcenter.useUUIDBasedURLs")) { //$NON-NLS-1$
        			Policy polVal2 = (Policy)polMap2.get("meetingroomcenter.useUUIDBasedURLs"); //$NON-NLS-1$
        			bm.setDisplayJoinPath(Boolean.valueOf(polVal2.getValue()));
        		}
        	}
        }
        if (currentMeeting.containsKey("originType"))//$NON-NLS-1$
        	bm.setOriginType((String)currentMeeting.get("originType"));//$NON-NLS-1$
        if (currentMeeting.containsKey("originId"))	//$NON-NLS-1$
        	bm.setOriginId((String)currentMeeting.get("originId"));//$NON-NLS-1$
      
        if (currentMeeting.containsKey("extendedData")) { //$NON-NLS-1$
            // The whole array is stored, then scanned. A later entry with the lotuslive key
            // overwrites the values from an earlier one.
            bm.setExtendedData((JSONArray)currentMeeting.get("extendedData")); //$NON-NLS-1$
            JSONArray ed = (JSONArray)currentMeeting.get("extendedData"); //$NON-NLS-1$
            if (ed.size() > 0) {
                for (int count = 0; count < ed.size(); count++) {
            	    JSONObject jo = (JSONObject)ed.get(count); 
            	    if (jo.containsKey("com.ibm.rtc.meeting.lotuslive")) {
                	    JSONObject lv = (JSONObject)jo.get("com.ibm.rtc.meeting.lotuslive"); 
                        if (lv.containsKey("maxUserCnt")) { //$NON-NLS-1$
                	        Long maxUsrCnt = (Long)lv.get("maxUserCnt"); //$NON-NLS-1$
                	        // intValue keeps only the low 32 bits of values outside the int range.
                	        bm.setMaxUsrCount(maxUsrCnt.intValue());
                        }
                        if (lv.containsKey("reservedString2")) { //$NON-NLS-1$
                        	bm.setAccessControlPolicy((String)lv.get("reservedString2"));	                    	 //$NON-NLS-1$
                        }
            	    }
                }
            }
        }
        if (currentMeeting.containsKey("org")) //$NON-NLS-1$
        	bm.setOrg((String)currentMeeting.get("org")); //$NON-NLS-1$
        
		return ANameExists;
	}
}
