package com.ibm.rtc.meetings.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.connection.utils.ConnectionManager;
import com.ibm.rtc.meetings.util.strings.LogMessages;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.osgi.util.NLS;

/**
 * Manages the information regarding a meeting room, such as meeting title,
 * meeting description, meeting passwords, ...
 *
 */
public class RoomInformationManager {

	/**
	 * Used with joinPath, while EXTERNAL_MEETING_URL_SUFFIX is used with owner id and permanent
	 * room name.
	 */
	private final static String EXTERNAL_JOIN_PATH_PREFIX = "/stmeetings/";

	// Root of the external meeting URL.
	private final static String EXTERNAL_MEETING_URL_SUFFIX = "/stmeetings/room/";
	// Root of the internal mechanism to retrieve room info.
	private final static String MEETING_DATA_URL = "/stmeetings/restapi/";

	public final static String TITLE = "name";
	public final static String CREATOR = "creator";
	public final static String OWNER_ID = "owner";
	public final static String OWNER_NAME = "ownerName";
	public final static String DESCRIPTION = "description";
	public final static String PERMANENT_SPACE_NAME = "permaName";
	public final static String MANAGERS_LIST = "managersList";
	public final static String HAS_PASSWORD = "hasPassword";
	public final static String CONFERENCINGINFO = "conferencingInfo";
	public final static String CALLDATA = "callData";
	public final static String LIBRARY_SIZE = "librarySize";
	public final static String IS_HIDDEN = "isUnlisted";
	public final static String ROOM_ALLOWS_VIDEO = "allowsVideo";
	public final static String SUPPORT_LARGE_MEETINGS = "largeMeetings";
	public final static String JOIN_PATH = "joinPath";
	public final static String ORIGIN_ID = "originId";
	public final static String ORIGIN_TYPE = "originType";
	/**
	 * The getter's name and this key's value differ; the key is the one read from the server
	 * response.
	 */
	public final static String MANAGED_ROOMS = "isRestricted";
	public final static String STRONG_PASSWORD_RESPONSE_KEY = "meetingroomcenter.passwords";
	public final static int ROOM_PWD_REQUIRED = 1;
	public final static int ROOM_PWD_STRONG = 2;
	public final static String EXTENDED_DATA = "extendedData";
	public final static String ROOM_ORG = "org";
	
	private final static String COMMAND_ADD_MANAGER = "addManager";
	private final static String COMMAND_REMOVE_MANAGER = "removeManager";

	private ConnectionManager connManager = null;

	// The title of the space
	private String roomTitle = null;
	// The description of the space
	private String roomDescription = null;
	// The name of the permanent meeting room.
	private String permanentRoomName = null;
	// The external URL of the meeting.
	private String externalMeetingUrl = null;
	// The host URL.
	private String hostURL = null;
	// The unique ID of the room
	private String roomId = null;
	// The room password
	private String roomPassword = null;
	// The user name who created the meeting room
	private String creatorId = null;
	// The user name who owns the space
	private String ownerId = null;
	// The owner's full name
	private String ownerDisplayName = null;
	// The meeting's conferencing information
	private String conferencingInfo = null;
	// Conferencing information associated to the current login
	private String callData = null;
	// Join path of the meeting
	private String joinPath = null;
	// Support large meetings
	private boolean supportLargeMtgs = false;
	// Large meeting enabled/disabled
	private boolean switchMtgsMode = false;
	// Origin type for cloud meetings
	private String originType = null;
	// ID when meeting is in the Cloud, is the cloud meeting ID.
	private String originId = null;
	// Indicates to build ext join URL using join path
	private boolean useJoinPathIfAvailable = false;
	// Size of the meeting library.
	private long librarySize;
	// Indicates whether this meeting is now hidden or not.
	private boolean isHidden = false;
	// Indicates whether this meeting is password protected or not.
	private boolean isPasswordProtected = false;
	// Indicates whether this meeting supports video or not.
	private boolean roomAllowsVideo = false;
	// Indicates whether this room is in managed access mode or not.
	private boolean isRoomInManagedAccessMode = false;
	// Access policy selection for managed rooms
	private String accessPol = null;
	// The organization for the given meeting room
	private String org = null;

	/**
	 * Manager allocated to this room
	 */
	private List<String> managersList = null;


	/**
	 * A listener used to notify the UI that the information has been updated
	 */
	private RoomInformationListener infoListener = null;

	// Trace logger.
	private Logger logger = Logger
			.getLogger(RoomInformationManager.class.getName());

	/**
	 * Issues no request. Fields other than those given here stay at their defaults until
	 * getMeetingMetaData succeeds. The manager list is created here so list updates never see
	 * null.
	 */
	public RoomInformationManager(ConnectionManager connManager,
			RoomInformationListener listener, String url, String roomId,
			String roomPassword, String title) {
		managersList = new ArrayList<String>();
		infoListener = listener;
		this.roomId = roomId;
		this.hostURL = url;
		setRoomPassword(roomPassword);
		this.roomTitle = title;
		this.connManager = connManager;
	}
	
	/**
	 * The cached access policy changes only on a 200 response. Other codes leave it as it was and
	 * are returned to the caller.
	 */
	public int updateAccessPolicy(String accessPol) {
		// Every read and update for the room goes to the same URL: host URL, then
		// "/stmeetings/restapi/", then room id.
		String url = getHostURL() + MEETING_DATA_URL + getRoomId();		
		PostMethod postMethod = new PostMethod(url);
		postMethod.addParameter("extendedData.com.ibm.rtc.meeting.lotuslive.reservedString2", accessPol);
		int code = connManager.getHttpClientManager().execMethod(postMethod);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(RoomInformationManager.class.getName(),
					"updateManagers");
		}
		if (code == 200) {
			this.accessPol = accessPol;
		}
		return code;
	}

	/**
	 * The local manager list is changed before the request is sent, whatever code comes back.
	 * Additions run before removals, so a name in both lists ends up removed locally. Each name is
	 * sent as a repeated form parameter.
	 */
	public int updateManagers(List<String> list, List<String> removeList) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(RoomInformationManager.class.getName(),
					"updateManagers");
		}
		String url = getHostURL() + MEETING_DATA_URL + getRoomId();

		PostMethod postMethod = new PostMethod(url);
		if (list != null) {
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				String managerToAdd = it.next();
				postMethod.addParameter(COMMAND_ADD_MANAGER, managerToAdd);
				addManagerToList(managerToAdd);
			}
		}
		if (removeList != null) {
			Iterator<String> removeIt = removeList.iterator();
			while (removeIt.hasNext()) {
				String managerToRemove = removeIt.next();
				postMethod.addParameter(COMMAND_REMOVE_MANAGER,
						managerToRemove);
				removeManagerFromList(managerToRemove);
			}
		}
		int code = connManager.getHttpClientManager().execMethod(postMethod);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(RoomInformationManager.class.getName(),
					"updateManagers");
		}
		return code;
	}
	
	/**
	 * Applies the same local changes as updateManagers, in the same order, without contacting the
	 * server.
	 */
	public void updateManagerLists(List<String> list, List<String> removeList) {
		if (list != null) {
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				String managerToAdd = it.next();
				addManagerToList(managerToAdd);
			}
		}
		if (removeList != null) {
			Iterator<String> removeIt = removeList.iterator();
			while (removeIt.hasNext()) {
				String managerToRemove = removeIt.next();
				removeManagerFromList(managerToRemove);
			}
		}
	}

	/**
	 * Keeps managersList free of duplicates. Because of that, removeManagerFromList, which removes
	 * one occurrence, removes the name entirely.
	 */
	private void addManagerToList(String managerToAdd) {
		if (!managersList.contains(managerToAdd)) {
			managersList.add(managerToAdd);
		}
	}

	private void removeManagerFromList(String managerToRemove) {
		managersList.remove(managerToRemove);
	}

	/**
	 * Each map entry is sent as one form parameter, so extraParams must not be null. No cached
	 * field is updated; call getMeetingMetaData to refresh them.
	 */
	public int updateRoomDetails(Map<String, String> extraParams) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(RoomInformationManager.class.getName(),
					"updateRoomDetails");
		}
		String url = getHostURL() + MEETING_DATA_URL + getRoomId();
		PostMethod postMethod = new PostMethod(url);
		Set<String> keys = extraParams.keySet();
		for (String key : keys) {
			postMethod.addParameter(key, extraParams.get(key));
		}
		int code = connManager.getHttpClientManager().execMethod(postMethod);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(RoomInformationManager.class.getName(),
					"updateRoomDetails", code);
		}
		return code;
	}

	/**
	 * The cached password is replaced only on a 200 response. The handler is passed through to the
	 * request, and the code is not returned.
	 */
	public void changePassword(String roomPassword, ResponseHandler handler) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(RoomInformationManager.class.getName(),
					"changePassword");
		}
		String url = getHostURL() + MEETING_DATA_URL + getRoomId();
		PostMethod postMethod = new PostMethod(url);
		postMethod.addParameter("newPassword", roomPassword);
		int code = connManager.getHttpClientManager().execMethod(postMethod, handler);
		if(code == 200) {
			this.roomPassword = roomPassword;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(RoomInformationManager.class.getName(),
					"changePassword", code);
		}
	}

	public void setUseJoinPathIfAvailable(boolean value) {
		useJoinPathIfAvailable = value;
	}

	public void setRoomPassword(String password) {
		this.roomPassword = password;
	}

	public boolean isPasswordProtected() {
		return isPasswordProtected;
	}

	/**
	 * Retrieves the meeting host URL.
	 *
	 * @return The host URL.
	 */
	public String getHostURL() {
		return hostURL;
	}

	/**
	 * Retrieves the unique identifier of the room
	 *
	 * @return The room ID.
	 */
	public String getRoomId() {
		return roomId;
	}

	/**
	 * Retrieves the room password
	 *
	 * @return The room password
	 */
	public String getRoomPassword() {
		return roomPassword;
	}

	/**
	 * Retrieves the room title.
	 *
	 * @return The room title;
	 */
	public String getRoomTitle() {
		return roomTitle;
	}

	/**
	 * Retrieves the room description.
	 *
	 * @return The room description.
	 */
	public String getRoomDescription() {
		return roomDescription;
	}

	/**
	 * Retrieves the name of the permanent meeting room (stub name).
	 *
	 * @return The name of the permanent meeting room.
	 */
	public String getPermanentRoomName() {
		return permanentRoomName;
	}

	/**
	 * Retrieves the external URL of the meeting.
	 *
	 * @return The external URL of the meeting.
	 */
	public String getExternalMeetingUrl() {
		return externalMeetingUrl;
	}

	/**
	 * Retrieves the creator id of this room
	 *
	 * @return The creator's user id
	 */
	public String getCreatorId() {
		return creatorId;
	}

	/**
	 * Retrieves the owner id of this room
	 *
	 * @return The owner's user id.
	 */
	public String getOwnerId() {
		return ownerId;
	}

	/**
	 * Retrieves the owner's display name
	 *
	 * @return The owner's display name
	 */
	public String getOwnerDisplayName() {
		return ownerDisplayName;
	}

	/**
	 * Retrieves the manager list of this room
	 *
	 * @return A list of manager identifiers ( String )
	 */
	public List<String> getManagerList() {
		// Returns the live list, so changes made by callers affect later duplicate checks and
		// logging.
		return managersList;
	}

	/**
	 * The 1024 * 1024.0 factor forces floating-point division. Example: 5,242,880 bytes gives 5.0,
	 * and 1,572,864 gives 1.5.
	 */
	public double getLibrarySizeInMB() {
		return librarySize / (1024 * 1024.0);
	}

	/**
	 * Get conferencing info
	 *
	 */
	public String getConferencingInfo() {
		return conferencingInfo;
	}

	/**
	 * Gets conferencing info for this user
	 */
	public String getCallData() {
		return callData;
	}

	/**
	 * Get the status of the "isHidden" flag.
	 *
	 */
	public boolean isHidden() {
		return isHidden;
	}

	/**
	 * Indicates whether large meetings are enabled.
	 *
	 */
	public boolean getSupportsLargeMeetings() {
		return supportLargeMtgs;
	}

	/**
	 * Indicates whether large meetings mode has been changed.
	 */
	public boolean isMtgsModeSwitched() {
		return switchMtgsMode;
	}

	/**
	 * Indicates whether the room allows video.
	 *
	 */
	public boolean roomAllowsVideo() {
		return roomAllowsVideo;
	}

	/**
	 * Indicates whether the room is in managed access mode.
	 *
	 */
	public boolean isRoomInManagedAccessMode() {
		return isRoomInManagedAccessMode;
	}

	/**
	 * Get type of meeting origin (e.g. ll-meeting, etc.)
	 *
	 */
	public String getOriginType() {
		// Returns an empty string rather than null, so callers can concatenate it directly.
		return originType == null ? "" : originType;
	}

	/**
	 * Get ID of meeting origin.
	 *
	 */
	public String getOriginId() {
		// Returns an empty string rather than null; the cloud join URL appends this value.
		return originId == null ? "" : originId;
	}

	/**
	 * Indicates whether this is meeting hosted in the Cloud (e.g. originType is non-null and equals 'll-meeting'
	 */
	public boolean isCloudMeeting() {
		// Only an exact, case-sensitive "ll-meeting" origin type counts as a cloud meeting.
		if (originType != null)
			return originType.equals("ll-meeting");

		return false;
	}

	/**
	 * Get the access policy
	 */
	public String getAccessPol() {
		return accessPol;
	}
	
	public void setAccessPol(String accessPol) {
		this.accessPol = accessPol;
	}

	/**
	 * Get the organization for the given meeting room
	 */
	public String getOrg() {
		return org;
	}
	
	/**
	 * Set the organization
	 * 
	 * @param org
	 */
	public void setOrg(String org) {
		this.org = org;
	}
	
	/**
	 * Send an HTTP request to retrieve the meta information of the room.
	 */
	public int getMeetingMetaData() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(RoomInformationManager.class.getName(),
					"getMeetingMetaData");
		}
		String url = getHostURL() + MEETING_DATA_URL + getRoomId();

		// The password goes in the query only when it is non-empty, encoded by urlEncode.
		if (getRoomPassword() != null && !getRoomPassword().isEmpty()) {
			url += "?password=" + urlEncode(getRoomPassword());
		}
		GetMethod method = new GetMethod(url);
		int code = connManager.getHttpClientManager().execMethod(method,
				new MeetingDataHandler());
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(RoomInformationManager.class.getName(),
					"getMeetingMetaData", code);
		}
		return code;
	}

	/**
	 * Only the first entry of "results" is used. With an empty array no field changes and the
	 * listener is not told.
	 */
	private void parseMeetingMetaData(String meetingData) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(RoomInformationManager.class.getName(),
					"parseMeetingMetaData");
		}
		try {

			JSONObject dataObject = JSONObject.parse(meetingData);
			JSONArray results = (JSONArray) dataObject.get("results");
			if (!results.isEmpty()) {

				JSONObject entries = (JSONObject) results.get(0);
				roomTitle = (String) entries.get(TITLE);
				roomDescription = (String) entries.get(DESCRIPTION);
				creatorId = (String) entries.get(CREATOR);
				ownerId = (String) entries.get(OWNER_ID);
				ownerDisplayName = (String) entries.get(OWNER_NAME);
				permanentRoomName = (String) entries.get(PERMANENT_SPACE_NAME);
				librarySize = (Long) entries.get(LIBRARY_SIZE);
				isHidden = (Boolean) entries.get(IS_HIDDEN);
				isPasswordProtected = (Boolean) entries.get(HAS_PASSWORD);

				// switchMtgsMode is true only when the value differs from the previous parse.
				// supportLargeMtgs starts false, so a first response with true counts as a switch.
				// A response without the key clears the switch and keeps the old value.
				if (entries.containsKey(SUPPORT_LARGE_MEETINGS)) {
					boolean mtgsMode = (boolean) entries.get(SUPPORT_LARGE_MEETINGS);
					if (supportLargeMtgs != mtgsMode) {
						switchMtgsMode = true;
					} else {
						switchMtgsMode = false;
					}
					supportLargeMtgs = mtgsMode;
				} else
					switchMtgsMode = false;

				// Keys checked with containsKey keep their previous value when absent.
				// Conferencing info and call data are instead reset to null.
				if (entries.containsKey(ROOM_ALLOWS_VIDEO))
					roomAllowsVideo = (boolean) entries.get(ROOM_ALLOWS_VIDEO);

				if (entries.containsKey(MANAGERS_LIST)) {
					JSONArray managers = (JSONArray) entries.get(MANAGERS_LIST);
					// The server list replaces the local one. Re-adding through addManagerToList
					// drops duplicate names it may contain.
					managersList.clear();
					int size = managers.size();
					for (int i = 0; i < size; i++) {
						addManagerToList((String) managers.get(i));
					}
				}
				
				if (entries.containsKey(MANAGED_ROOMS)) {
					isRoomInManagedAccessMode = (boolean) entries.get(MANAGED_ROOMS);
				}

				if (entries.containsKey(CONFERENCINGINFO)) {
					// Conferencing info may arrive as a string or as a JSON object, which is
					// stored in serialized form. If serializing fails, the previous value is kept.
					if (entries.get(CONFERENCINGINFO) instanceof String) {
						conferencingInfo = (String) entries.get(CONFERENCINGINFO);
					} else if (entries.get(CONFERENCINGINFO) instanceof JSONObject) {
						JSONObject confInfo = (JSONObject) entries.get(CONFERENCINGINFO);
						try {
							conferencingInfo = confInfo.serialize();
						} catch (Exception e) {
							if (logger.isLoggable(Level.INFO)){
								logger.log(Level.INFO, e.getMessage(), e);
							}
						}
					} else {
						conferencingInfo = null;
					}
				} else {
					conferencingInfo = null;
				}

				if (entries.containsKey(CALLDATA))
					callData = (String) entries.get(CALLDATA);
				else
					callData = null;

				if (entries.containsKey(JOIN_PATH)) {
					joinPath = (String) entries.get(JOIN_PATH);
				}

				if (entries.containsKey(ORIGIN_ID)) {
					originId = (String) entries.get(ORIGIN_ID);
				}

				if (entries.containsKey(ORIGIN_TYPE)) {
					originType = (String) entries.get(ORIGIN_TYPE);
				}

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Meeting meta-information: title: "
							+ roomTitle + ", description: " + roomDescription
							+ ", creatorId: " + creatorId + ", ownerId: "
							+ ownerId + ", roomName: " + permanentRoomName
							+ ", passwordProtected: " + isPasswordProtected
							+ ", isHidden: " + isHidden + ", managers: "
							+ managersList + ",largeMeetings: " + supportLargeMtgs
							+ ", roomAllowsVideo: " + roomAllowsVideo
							+ ", roomIsManaged: " + isRoomInManagedAccessMode
							+ ", joinPath: " + joinPath);
				}

				// Precedence is cloud join URL, then join path (only when enabled by
				// setUseJoinPathIfAvailable), then owner and permanent room name. If none applies,
				// externalMeetingUrl keeps its previous value.
				if (isCloudMeeting()) {
					// String.replace changes every occurrence of "stmeetings." in the host URL,
					// not just the first.
					externalMeetingUrl = getHostURL().replace(
							"stmeetings.", "apps.")
							+ "/meetings/join?id=" + getOriginId();
				} else if (joinPath != null && useJoinPathIfAvailable) {
					externalMeetingUrl = getHostURL()
							+ EXTERNAL_JOIN_PATH_PREFIX + joinPath;
				} else {
					if (getPermanentRoomName() != null) {
						externalMeetingUrl = getHostURL()
							+ EXTERNAL_MEETING_URL_SUFFIX + getOwnerId() + "/"
							+ getPermanentRoomName();
						try {
							// The false flag makes the URI treat the string as unescaped, so
							// characters such as spaces in the owner id or room name get escaped.
							// If that fails, the unescaped URL is kept.
							org.apache.commons.httpclient.URI uri = new org.apache.commons.httpclient.URI(
									externalMeetingUrl, false);
							externalMeetingUrl = uri.getEscapedURI();
						} catch (Exception e) {
							if (logger.isLoggable(Level.INFO)){
								logger.log(Level.INFO, e.getMessage(), e);
							}
						}
					}
				}
				
				// ACCESS POLICY
				if (entries.containsKey(EXTENDED_DATA)) {
					// Reads the same extended-data field that updateAccessPolicy posts. If several
					// entries carry it, the last one wins.
					JSONArray extData = (JSONArray) entries.get(EXTENDED_DATA);
					if (extData.size() > 0)
						for (int i = 0; i < extData.size(); i++) {
							JSONObject oneExt = (JSONObject) extData.get(i);
							if (oneExt.containsKey("com.ibm.rtc.meeting.lotuslive")) {
								JSONObject lliveExt = (JSONObject) oneExt
										.get("com.ibm.rtc.meeting.lotuslive");
								if (lliveExt.containsKey("reservedString2"))
									accessPol = (String) lliveExt
											.get("reservedString2");
							}
						}
				}
				
				// ROOM ORG
				if (entries.containsKey(ROOM_ORG))
					org = (String) entries.get(ROOM_ORG);
				
				// Notifies the listener that the meeting information has been updated.
				infoListener.informationUpdated();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(RoomInformationManager.class.getName(),
					"parseMeetingMetaData");
		}
	}

	/**
	 * Runs when the GET from getMeetingMetaData completes. Any exception while reading or parsing
	 * a 200 response is printed and not rethrown, so the caller still gets the status code.
	 */
	private class MeetingDataHandler implements ResponseHandler {

		MeetingDataHandler() {
			super();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * com.ibm.rtccore.connection.ResponseHandler#processResponse(int,
		 * org.apache.commons.httpclient.HttpMethod)
		 */
		public void processResponse(int status, HttpMethod method) {
			if (status == HttpStatus.SC_OK) {
				try {
					String responseData = connManager.getHttpClientManager()
							.getResponseAsString(method);
					parseMeetingMetaData(responseData);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// Stays null if the error body cannot be read, and the warning then shows null in
				// its place.
				String errorMsg = null;
				try
				{
					errorMsg = connManager.getHttpClientManager()
					.getResponseAsString(method);					
				}
				catch (Exception ex)
				{
					errorMsg = null;
				}
				logger.warning(NLS
						.bind(
								LogMessages.warning_ROOM_INFORMATION_UNAVAILABLE,
								status, errorMsg));
			}
		}
	}

	/**
	 * Returns null for null input. Spaces become %20 instead of '+'. Example: "a b+c" encodes to
	 * "a+b%2Bc" and then to "a%20b%2Bc". A literal plus is already %2B, so only encoded spaces are
	 * rewritten.
	 */
	protected String urlEncode(String input) {
		String result = null;
		if (input != null) {
			try {
				result = URLEncoder.encode(input, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
			// URLEncoder encodes space to '+' character. We want the space as
			// is.
			result = result.replaceAll("\\+", "%20");
		}
		return result;
	}
}
