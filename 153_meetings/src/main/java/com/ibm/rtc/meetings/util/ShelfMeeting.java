package com.ibm.rtc.meetings.util;

import com.ibm.json.java.JSONArray;

import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.URI;

/**
 * This is the class for a Meeting Room meeting (i.e. "persistent" meeting).
 */
public class ShelfMeeting{
	
	/**
	 * isCloudMeeting compares originType to this value exactly and case-sensitively. A match makes
	 * getDetailsUrl build the join path from the origin id instead of the room join path or the
	 * chair server id.
	 */
	public static final String CLOUD_ORIGIN_TYPE = "ll-meeting";
	
	private static final Logger logger = Logger.getLogger(ShelfMeeting.class.getName());
	private static final String JOIN_URL_MEETINGS_PREFIX = "stmeetings";	
	
	private String meetingId;
	private String nameRoom;                
	private String nameMeeting;             
	private String chair;  
	
	private String chairContactId = null;
	
	private String chairContactCN = null;
	
	private String chairMeetingServerId = null;
	private String chairMeetingServerName = null;
	
	private String location = null; 
	
	private String description;         
	private long startTimeEpoch = 0;           
	private long endTimeEpoch = 0; 	    		         
	private boolean hasPassword = false;   
	private boolean isUnlisted = false;
	private String creator;
	protected  String permanentRoomIdentifier = null;
	/**
	 * LaunchMeetingTimerTask reads this list on the Timer thread. Vector locks each call, but not
	 * a whole loop over the list.
	 */
	private Vector<MeetingLaunchListener> meetingLaunchListeners = new Vector<MeetingLaunchListener>();
	/**
	 * At most one launch task is pending per meeting. setTimer replaces it and invalidateMeeting
	 * cancels it.
	 */
	private TimerTask launchMeetingTimerTask = null;
	private String[] invitees;
	private boolean hasBodyURL = false;
	private long activeUserCount = 0;
	private long lastAccessedDate = 0;
	
	private String serverName;
	private String serverId;
	
	private String serverPort;		
	private String serverURL;              
	private String conferencingInfo;    
	private String callData;
	private boolean allowsVideo = false;
	private String[] managers = null;
	private boolean isManagedAccess = false;
	private boolean displayJoinPath = false;
	private String roomJoinPath = null;
	
	private Properties serverVersionProperties = null;	
	private int maxUsrCount = 0;
	private String accessControlPolicy = null;
	private String calendarMeetingRoomJoinPath = null;
	private boolean foundByUUID = false;
	
	private String originType = null;
	private String originId = null;
	private JSONArray extendedData = null;
	private String org = null;
	
	
	public String toString() {
		String managersStr = null;
		if (this.managers != null) {
			managersStr = Arrays.toString(this.managers);
		}
        return "meetingId="+meetingId+"\n"+
				"nameRoom="+nameRoom+"\n"+
				"nameMeeting="+nameMeeting+"\n"+
				"chair="+chair+"\n"+
				"description="+description+"\n"+
				"startTimeEpoch="+startTimeEpoch+"\n"+
				"endTimeEpoch="+endTimeEpoch+"\n"+
				"hasPassword="+hasPassword+"\n"+
				"isUnlisted="+isUnlisted+"\n"+
				"creator="+creator+"\n"+
				"chairContactId="+chairContactId+"\n"+
				"chairContactCN="+chairContactCN+"\n"+
				"chairMeetingServerId="+chairMeetingServerId+"\n"+ 
				"chairMeetingServerName="+chairMeetingServerName+"\n"+
				"location="+this.location+"\n"+
				"hasBodyURL="+this.hasBodyURL+"\n"+
				"activeUserCount="+this.activeUserCount+"\n"+
				"lastAccessedDate"+this.lastAccessedDate+"\n"+
				"server="+this.serverName+"\n"+  
                "serverPort="+serverPort+"\n"+
				"serverURL="+serverURL+"\n"+
				"conferencingInfo="+conferencingInfo+"\n"+
				"callData="+callData+"\n"+
				"allowsVideo"+allowsVideo+"\n"+
				"managers="+managersStr+"\n"+
				"isManaged="+this.isManagedAccess+"\n"+
				"OriginType="+this.originType+"\n"+
				"OriginId="+this.originId+"\n"+
				"joinPath="+this.roomJoinPath+"\n"+
				"displayJoinPath"+this.displayJoinPath;
	}
	


	/**
	 * @return the chair user identifier
	 */
	public String getChair() {
		return chair;
	}


	/**
	 * Set the chair user identifier
	 * 
	 * @param chair
	 */
	public void setChair(String chair) {
		this.chair = chair;
	}
	
	public String getChairContactId() {
		return chairContactId;
	}


	public void setChairContactId(String c) {
		this.chairContactId = c;
	
	}
	
	public String getChairContactCN(){
		return chairContactCN;
	}
	
	public void setChairContactCN(String cn){
		chairContactCN = cn;
	}
	


	/**
	 * Get the chair's meeting server identifier.
	 */
	public String getChairMeetingServerId() {
		return chairMeetingServerId;
	}



	/**
	 * Set the chair's meeting server id
	 * 
	 * @param chairMeetingServerId
	 */
	public void setChairMeetingServerId(String chairMeetingServerId) {
		this.chairMeetingServerId = chairMeetingServerId;
	}


	/**
	 * The name of the meeting server with which the chair is associated.
	 */
	public String getChairMeetingServerName() {
		return chairMeetingServerName;
	}


	/**
	 * Sets the name of the meeting server
	 * @param chairMeetingServerName
	 */
	public void setChairMeetingServerName(String chairMeetingServerName) {
		this.chairMeetingServerName = chairMeetingServerName;
	}


	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getMeetingId() {
		return meetingId;
	}
	
	public void setMeetingId(String mid){
		meetingId = mid;
	}
	
	public void setPermanentRoomIdentifier(String identifier){
		permanentRoomIdentifier = identifier;
	}
	
	public String getPermanentRoomIdentifier(){
		return permanentRoomIdentifier;
	}

	public String getRoomName() {
		return nameRoom;
	}
	
	public void setRoomName(String roomName){
		nameRoom = roomName;
	}

	public String getMeetingName() {
		return nameMeeting;
	}
	
	public void setMeetingName(String meetingName){
		nameMeeting = meetingName;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setDescription(String desc){
		description = desc;
	}
	

	
	public void setOriginType(String id){
		originType = id;
	}
	
	public String getOriginType(){
		// Returns "" instead of null, so a cloud meeting with no origin id gives
		// "/meetings/join?id=" rather than "id=null".
		return originType == null? "" : originType;
	}
	
	public String getOriginId(){
		return originId == null? "" : originId;
	}
	
	public void setOriginId(String id){
		originId = id;
	}
	

	/**
	 * Returns a path relative to the server, chosen in this order: the cloud join by origin id,
	 * then the room join path, then the chair server id with the permanent room id. For example,
	 * chair server id "s1" and room id "r1" give "/stmeetings/room/s1/r1". Returns null when none
	 * of these applies.
	 */
	public String getDetailsUrl(){
		String s = null;
		if ( isCloudMeeting() ) {
			s = "/meetings/join?id="+getOriginId();
		} else {			
			// The join path is used only when displayJoinPath is true. Otherwise the room form
			// below is tried.
			if ( roomJoinPath != null && displayJoinPath ) {
				s = "/"+JOIN_URL_MEETINGS_PREFIX + "/" + roomJoinPath;
			} else if(chairMeetingServerId != null && chairMeetingServerId.length() > 0 && 
					this.permanentRoomIdentifier != null && this.permanentRoomIdentifier.length() > 0)
			{
				s = "/"+JOIN_URL_MEETINGS_PREFIX + "/room/" + chairMeetingServerId + "/" + permanentRoomIdentifier;			
		    }
		}
		return s;
	}
	
	public String getMeetingURL(){
		if(getDetailsUrl() != null){			
			try {
				String smArtcloudHost = getServerURL();
								
				if (isCloudMeeting()) {
					smArtcloudHost = smArtcloudHost.replace("stmeetings.", "apps.");
				}
				
				// The false flag marks the input as unescaped. getEscapedURI then percent-encodes
				// characters such as spaces in the join path.
				URI meetingUrl = new URI(smArtcloudHost + getDetailsUrl(), false);
				return meetingUrl.getEscapedURI();
				
			} catch (Exception e) {
				// Any failure is only logged at INFO, and callers get null, the same as when there
				// is no details path.
				if(logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, e.getMessage(), e);
				return null;
			}
			
		}
		else{
			return null;
		}
	}

	public String getLocation(){
		return location;
	}
	
	/**
	 * Set the location of the meeting.
	 */
	public void setLocation(String loc){
		location = loc;
	}


  public void addMeetingLaunchListener(MeetingLaunchListener mll){
	  meetingLaunchListeners.add(mll);
  }
  
  public void removeMeetingLaunchListener(MeetingLaunchListener mll){
	  meetingLaunchListeners.remove(mll);
  }
  

  /**
   * This method MUST be called in order to prevent a leak due to the timer task remaining on the heap.
   * It is necessary because the timer associated with the meeting has a reference to this object
   * and the timer may live indefinitely.
   */
  public void invalidateMeeting(){
	  
	  // The list is never null here. Clearing it first means a task that still fires notifies no
	  // one.
	  if(meetingLaunchListeners != null){
		  meetingLaunchListeners.removeAllElements();
	  }
	  
	  if(launchMeetingTimerTask != null){
		  // Cancelling stops only future runs, and a run already in progress completes. The shared
		  // Timer itself is left running.
		  launchMeetingTimerTask.cancel();
	  }
  }
	
	public long getEndTimeEpoch() {
		return endTimeEpoch;
	}
	
	public long getStartTimeEpoch() {
		return startTimeEpoch;
	}
	
	
	/**
	 * Sets the end time of the persistent room.
	 */
	public void setEndTime(long endTimeEpoch) {
		this.endTimeEpoch = endTimeEpoch;
	}
	
	
	/**
	 * sets the Start time of the upcoming persistent meeting. Use this method if setting the timer handler for operation is desired.
	 */
	public void setStartTime(long startTimeEpoch, Timer timer) {
		if(logger.isLoggable(Level.FINE)){
			logger.fine("Setting start time for meeting ("+getRoomName()+") to be: "+ getStartDateAsString(startTimeEpoch));
		}
		// The start time must be stored before setTimer, because the launch time is computed from
		// this field.
		this.startTimeEpoch = startTimeEpoch;
		setTimer(timer);
	}
	
	/**
	 * sets the Start time of the upcoming persistent meeting without scheduling a timer task.
	 */
	public void setStartTime(long startTimeEpoch) {
		// An already scheduled launch task is left untouched and still fires at the old time.
		this.startTimeEpoch = startTimeEpoch;
	}
		
	
	/**
	 * Schedules the launch the alert lead time before the start. For example, 15 minutes is 900000
	 * ms, so a start at 10:00 fires at 9:45. If that moment has passed, nothing is scheduled and
	 * any existing task stays. timer must be non-null when scheduling.
	 */
	private void setTimer(Timer timer) {		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(ShelfMeeting.class.getName(),
					 "setTimer");		
		}		
		final long nowEpoch = System.currentTimeMillis();
		final long millisToSubtract = PreferencesUtil.getShowMeetingAlertMins() * 60 * 1000;
		final long launchTime = startTimeEpoch - millisToSubtract;
		
		if(nowEpoch < launchTime) {
			if(logger.isLoggable(Level.FINER)){
				logger.finer("Scheduling timer for time: " + getStartDateAsString(launchTime) +
									" on timer (" + timer.hashCode() + ")");
			}
				
			
			// cancel underlying timer Task if one exists
			if(launchMeetingTimerTask != null){
				if(logger.isLoggable(Level.FINER))
					logger.finer("There was an existing timer task, cancelling");
				
				
				launchMeetingTimerTask.cancel();
			}
			
			launchMeetingTimerTask = new LaunchMeetingTimerTask();
			// A TimerTask cannot be scheduled twice, so a new one is created each time. schedule
			// throws IllegalStateException if the Timer was cancelled.
			timer.schedule(launchMeetingTimerTask, new Date(launchTime));
		}
		else{
			if(logger.isLoggable(Level.FINER)){
				logger.finer("Scheduled date is in the past, scheduled time (minus offset):"+getStartDateAsString(launchTime));
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(ShelfMeeting.class.getName(),
					 "setTimer");		
		}
		
	}
	
	private String getStartDateAsString(long epochTime){
		// The string uses the default locale and time zone and serves log messages only.
		return new Date(epochTime).toLocaleString();
		

	}

	/**
	 * Return the provided JSON extended data from the meeting
	 */
	public JSONArray getExtendedData(){
		return extendedData;
	}
		
	
	
	
	public void setHasPassword(String value){
		// Boolean.valueOf gives true only for "true", ignoring case. null or any other text gives
		// false. The same applies to setIsUnlisted and setAllowsVideo.
		hasPassword = Boolean.valueOf(value);
	}
	
	public boolean hasPassword(){
		return hasPassword;
	}
	
	public void setIsUnlisted(String value){
		isUnlisted = Boolean.valueOf(value);
	}
	
    public boolean isUnlisted() {
		return isUnlisted;
	}
	
    /**
     * Set the people who are part of this meeting.
     * 
     * @param invitees
     */
	public void setInvitees(String[] invitees){
		this.invitees = invitees;
	}
	
	
	/**
	 * Get the userids who are part of this meeting.
	 */
	public String[] getInvitees(){
		return invitees;
	}
	
	public void setHasBodyURL(boolean value){
		hasBodyURL = value;
	}
	
	public boolean hasBodyURL(){
		return hasBodyURL;
	}

	/**
	 * The Long is unboxed, so null throws NullPointerException. The same applies to
	 * setLastAccessedDate.
	 */
	public void setActiveUserCount(Long activeUserCount){
		this.activeUserCount = activeUserCount;
	}
	
	public long getActiveUserCount(){
		return activeUserCount;
	}
	
	public void setLastAccessedDate(Long lastAccessedDate){
		this.lastAccessedDate = lastAccessedDate;
	}
	
	public long getLastAccessedDate(){
		return lastAccessedDate;
	}
	
	/**
	 * @return the name of the meeting server... or null if not known
	 */
	public String getServerName(){
		return serverName;
	}
	
	/**
	 * This will also set the serverId
	 * @param serverName
	 */
	public void setServerName(String serverName){
		this.serverName = serverName;
		
		// serverId changes only when a config is found for the name. Otherwise the previous
		// serverId remains.
		if(serverName != null){
			final MeetingServerConfig config = PreferencesUtil.getServerConfigByServerName(this.serverName);
			if(config != null){
				
				this.setServerId(config.getMeetingServerId());
			
			}	
		}
	}
	
	
	public void setServerId(String serverId){
		this.serverId = serverId;
	}
	
	public String getServerId(){
		return serverId;
	}
	
	public String getServerPort(){
		return serverPort;
	}
	
	public void setServerPort(String serverPort){
		this.serverPort = serverPort;
	}

	public String getServerURL(){
		return serverURL;
	}	
	
	public void setServerURL(String url){
		this.serverURL = url;
	}
	
	public String getConferencingInfo(){
		return conferencingInfo;
	}
	
	public void setConferencingInfo(String conferencingInfo){
		this.conferencingInfo = conferencingInfo;
	}
	
	public String getCallData(){
		return callData;
	}
	
	public void setCallData(String callData){
		this.callData = callData;
	}
	
	public void setAllowsVideo(String value){
		allowsVideo = Boolean.valueOf(value);
	}
	
	public boolean allowsVideo(){
		return allowsVideo;
	}
	
	public String[] getManagers() {
		return managers;
	}

	public void setManagers(String[] managers) {
		this.managers = managers;
	}
	
	public boolean isManager(String userId) {
		
		boolean result = false;
		if (managers != null) {
			int len = managers.length;
			for (int i=0; i<len; i++) {
				// The match is exact, with no trimming as in isCreator. Entries must be non-null,
				// and a null userId never matches.
				if ( managers[i].equals(userId) ) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Is the provided userId equal to the creator of this 
	 * meeting?
	 * 
	 * @param userId
	 */
	public boolean isCreator(String userId) {
		
		if(this.creator != null && userId != null){
		
			// Both sides are trimmed, so " u1" matches "u1". null on either side gives false.
			if(this.creator.trim().equals(userId.trim())){
				return true;
			
			}
		}
		return false;
		
	}
	
	/**
	 * This method tells us whether a user has the ability to edit/delete this meeting .
	 * A user can modify this meeting if they provide the meeting server id of the chair or
	 * are a manager of the room.
	 * 
	 * @param meetingServerId the meeting server id to check for permission
	 * */
	public boolean canEditOrDelete(String meetingServerId){
		
		// return true if the chair has a matching id otherwise check to see if they are a manager
		boolean chairMatches = getChairMeetingServerId() != null && getChairMeetingServerId().equals(meetingServerId);
		// The same meeting server id is checked against the managers list, so entries match here
		// only when they hold meeting server ids.
		if ( ! chairMatches ) {
			chairMatches = isManager(meetingServerId);
		}
		
		
		return chairMatches;
	
	}
	
	public boolean isRoomManagedAccess(){
		
		return this.isManagedAccess;
	}
	
	public void setRoomIsManagedAccess(boolean isManagedAccess){
	
		this.isManagedAccess = isManagedAccess;
	}

	public void setServerVersionProperties(Properties serverVersionProperties) {
		this.serverVersionProperties = serverVersionProperties;
	}



	public Properties getServerVersionProperties() {
		return serverVersionProperties;
	}
	


	/**
	 * This is an inner class, so a scheduled task keeps the meeting reachable until it is
	 * cancelled. It runs on the Timer thread, not the UI thread.
	 */
	class LaunchMeetingTimerTask extends TimerTask{

		@Override
		public void run() {
			if(logger.isLoggable(Level.FINER)){
				StringBuilder message = new StringBuilder();
				message.append("Alerting Launch Listeners of Meeting Room Calendar Launch Time, total listeners: ");
				message.append(meetingLaunchListeners.size());
				logger.finer(message.toString());
			}
			
			// The listeners are copied once before the loop. An exception thrown by a listener ends the Timer
			// thread, and later schedule calls on that Timer then fail.
			MeetingLaunchListener[] listeners = meetingLaunchListeners.toArray(new MeetingLaunchListener[0]);
			for(int listener=0; listener < listeners.length; listener++){
				listeners[listener].launchMeeting(ShelfMeeting.this);
			}
			
		}
	}



	public String getRoomJoinPath() {
		return roomJoinPath;
	}
	
	public void setRoomJoinPath(String path) {
		this.roomJoinPath = path;
	}

	public String getCalendarMeetingRoomJoinPath() {
		return calendarMeetingRoomJoinPath;
	}



	public void setCalendarMeetingRoomJoinPath(
			String calendarMeetingRoomJoinPath) {
		this.calendarMeetingRoomJoinPath = calendarMeetingRoomJoinPath;
	}



	public boolean isFoundByUUID() {
		return foundByUUID;
	}
	
	public boolean isCloudMeeting() {
		boolean isCloudMeeting = false;
		// A null origin type never counts as a cloud meeting.
		if (this.originType != null) {
			isCloudMeeting = this.originType.equals(ShelfMeeting.CLOUD_ORIGIN_TYPE );
		} 
		return isCloudMeeting;
	}



	public void setFoundByUUID(boolean foundByUUID) {
		this.foundByUUID = foundByUUID;
	}
	


	public boolean isDisplayJoinPath() {
		return displayJoinPath;
	}



	public void setDisplayJoinPath(boolean displayJoinPath) {
		this.displayJoinPath = displayJoinPath;
	}

	public int getMaxUsrCount() {
		return maxUsrCount;
	}



	public void setMaxUsrCount(int maxUsrCount) {
		this.maxUsrCount = maxUsrCount;
		
		
	}



	public String getAccessControlPolicy() {
		return accessControlPolicy;
	}



	public void setAccessControlPolicy(String accessControlPolicy) {
		this.accessControlPolicy = accessControlPolicy;
	}
	


	public void setExtendedData(JSONArray extendedData) {
		this.extendedData = extendedData;
	}

	public void setOrg(String orgId) {
		org = orgId;
		
	}
	
	public String getOrg(){
		return org;
	}

}
