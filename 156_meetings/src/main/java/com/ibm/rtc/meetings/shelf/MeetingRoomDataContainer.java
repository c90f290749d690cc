/*
 * Holds the values a user enters for a meeting room while creating or editing it, and copies them
 * onto the linked ShelfMeeting. Callers set fields through the setters, attach a meeting with
 * setShelfMeeting, and then call updateShelfMeetingData, which needs that meeting to be non-null.
 * Each boolean setting has a companion changed flag, so the update writes only the settings a
 * caller touched. String fields count as touched when they are non-null.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.rtc.meetings.shelf.jobs.CreateRoomResponseJob;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.ShelfMeeting;

/*******************************************************************************
 * The MeetingRoomDataContainer maintains info about a Meeting room during the creation or editing process. Identifies if any info changed.
 *******************************************************************************/
public class MeetingRoomDataContainer {
    
    private String serverId;
    private String serverUrl;
    private String permaName;
    private String meetingName;
    private String meetingPassword;
    private boolean isMeetingHidden;
    private boolean isFromCalendar;
    private boolean isVideoAllowed;
    private boolean isRoomManaged;
    /**
     * Each changed flag starts false and becomes true on the first setter call, even if the value
     * stays the same; nothing here resets it.
     */
    private boolean isMeetingHiddenChanged = false;
    private boolean isFromCalendarChanged = false;
    private boolean isVideoAllowedChanged = false;
    private boolean isRoomManagedChanged = false;
    private String ownerId;
    private String ownerCN;
    private String conferencingName;
    private ShelfMeeting shelfMeeting;
    private CreateRoomResponseJob responseJob;
    private String roomName; //for VMRoom use
    private String communityId; //for VMRoom use
    private String defaultProvider;
    private String defaultVMRoomId;
    
    /**
     * Copies only touched values: null strings and untouched booleans leave the meeting as it was.
     * A non-empty password marks the meeting as having one without copying the text, and an empty
     * password marks it as having none.
     */
    public void updateShelfMeetingData() {
        
        if (meetingName != null)
            shelfMeeting.setRoomName(meetingName);
        if (meetingPassword != null) {
            if (meetingPassword.length() > 0) {
                shelfMeeting.setHasPassword("true"); //$NON-NLS-1$
            } else {
                shelfMeeting.setHasPassword("false"); //$NON-NLS-1$
            }
        }
        if (isMeetingHiddenChanged()) {
            shelfMeeting.setIsUnlisted(Boolean.toString(isMeetingHidden()));
        }
        // An empty conferencing name clears the conferencing info. A non-empty name is looked up
        // through the provider for the meeting's server id, and nothing changes when there is no
        // provider or it returns null.
        if (getConferencingName() != null) {
            if (getConferencingName().length() > 0) {
                if (ConferencingDataController.getInstance().getProvider() != null) {
                    String cData = ConferencingDataController.getInstance().getProvider().getChoicesData(shelfMeeting.getServerId(), getConferencingName());
                    if (cData != null) {
                        shelfMeeting.setConferencingInfo(cData);
                    }
                }
            } else {
                shelfMeeting.setConferencingInfo(null);
            }
        }
        if (isVideoAllowedChanged()) {
            shelfMeeting.setAllowsVideo(Boolean.toString(isVideoAllowed()));
        }
        if (isRoomManagedChanged()) {
            // Passes the boolean directly, whereas hidden and video are converted to strings with
            // Boolean.toString.
            shelfMeeting.setRoomIsManagedAccess(isRoomManaged());
        }
    }
    
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        // Null or empty ids are ignored and the previous value is kept.
        if (serverId != null && serverId.length() > 0) {
            this.serverId = serverId;
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String urlURL) {
        this.serverUrl = urlURL;
    }
    
    public String getPermaName() {
        return permaName;
    }

    public void setPermaName(String permaName) {
        this.permaName = permaName;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getMeetingPassword() {
        return meetingPassword;
    }

    public void setMeetingPassword(String meetingPassword) {
        this.meetingPassword = meetingPassword;
    }

    public boolean isMeetingHidden() {
        return isMeetingHidden;
    }

    public void setMeetingHidden(boolean isMeetingHidden) {
        this.isMeetingHidden = isMeetingHidden;
        // Set even when the value does not change, so updateShelfMeetingData will write it.
        isMeetingHiddenChanged = true;
    }

    public boolean isFromCalendar() {
        return isFromCalendar;
    }

    public void setFromCalendar(boolean isFromCalendar) {
        this.isFromCalendar = isFromCalendar;
        isFromCalendarChanged = true;
    }
    
    public boolean isVideoAllowed () {
        return isVideoAllowed;
    }
    
    public void setVideoAllowed(boolean isVideoAllowed) {
        this.isVideoAllowed = isVideoAllowed;
        isVideoAllowedChanged = true;
    }

    public String getOwnerId() {
        return ownerId;
    }
    
    public boolean isRoomManaged() {
    	return isRoomManaged;
    }
    
    public void setRoomManaged (boolean isRoomManaged) {
    	this.isRoomManaged = isRoomManaged;
    	isRoomManagedChanged = true;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerCN() {
        return ownerCN;
    }

    public void setOwnerCN(String ownerCN) {
        this.ownerCN = ownerCN;
    }

    public String getConferencingName() {
        return conferencingName;
    }

    public void setConferencingName(String conferencingName) {
        this.conferencingName = conferencingName;
    }

    public ShelfMeeting getShelfMeeting() {
        return shelfMeeting;
    }

    public void setShelfMeeting(ShelfMeeting shelfMeeting) {
        this.shelfMeeting = shelfMeeting;
    }

    public CreateRoomResponseJob getResponseJob() {
        return responseJob;
    }

    public void setResponseJob(CreateRoomResponseJob responseJob) {
        this.responseJob = responseJob;
    }
    
    public boolean isMeetingHiddenChanged() {
        return isMeetingHiddenChanged;
    }

    public boolean isFromCalendarChanged() {
        return isFromCalendarChanged;
    }
    
    public boolean isVideoAllowedChanged() {
        return isVideoAllowedChanged;
    }
    
    public boolean isRoomManagedChanged() {
    	return this.isRoomManagedChanged;
    }
    
    //VMRoom support
    public void setVMroomName(String communityId, String name) {
    	this.roomName = name;
    	this.communityId = communityId;
    }
    
    public String getRoomName() {
    	return roomName;
    }
    public void setRoomName(String name) {
    	this.roomName = name;
    }
    
    public String getCommunityId() {
    	return communityId;
    }
    public void setCommunityId (String communityId) {
    	this.communityId = communityId;
    }
    
    public String getDefaultProvider () {
        return defaultProvider;
    }
    
    public void setDefaultProvider (String defaultProvider) {
        this.defaultProvider = defaultProvider;
    }
    
    public String getDefaultVMRoomId () {
        return defaultVMRoomId;
    }
    
    public void setDefaultVMRoomId (String defaultVMRoomId) {
        this.defaultVMRoomId = defaultVMRoomId;
    }
}
