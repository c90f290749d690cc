/*
 * Shared string constants for the permissions controller: the map-key prefix, role names, channel
 * message fields, capability identifiers and notification names. A capability's map entry is keyed
 * as PERMISSION_HEADER plus the capability, for example "permissions.present", and the controller
 * strips everything up to the first dot on receipt.
 */
package com.ibm.rtc.meetings.permissions;

/**
 * Keys used by the PermissionsController
 */
public class PermissionsKeys {
    
	/* Map Keys used by Permissions Controller*/
    public static final String PERMISSION_HEADER = "permissions.";
    public static final String ROLE_OWNER = "owner";
    public static final String ROLE_CREATOR = "creator";
    public static final String ROLE_MANAGER = "manager";
    /**
     * "selected" is also the channel list type for presenter changes and the participant attribute
     * naming individually granted capabilities.
     */
    public static final String ROLE_SELECTED = "selected";
    
	/* Roles for permissions */
    public static final String ROLE_AUTHENTIC = "authentic";
    public static final String ROLE_ANONYMOUS = "anonymous";
    /**
     * A permission list starting with "all", or holding both "anonymous" and "authentic", removes
     * the map entry; "none" is stored as an empty array and read back as ["none"].
     */
    public static final String ROLE_ALL = "all";
    public static final String ROLE_NONE = "none";
	  
    /* Channel List Type */
    public static final String  CHANNEL_LIST_TYPE = "listType";

    /**
     * Fields of a channel message; "added" and "removed" hold username arrays.
     */
    public static final String CHANNEL_ADDED = "added";
    public static final String CHANNEL_REMOVED = "removed";
    public static final String CHANNEL_CAPABILITY = "capability";
    
    /* Channel Keys */
    public static final String CHANNEL_TYPE_MANAGERS = "managers";
    
    /* Capability Keys */
    public static final String CAPABILITY_DOWNLOAD = "download";
    public static final String CAPABILITY_PRESENT = "present";
    public static final String CAPABILITY_MODERATEAV = "moderateav";
    public static final String CAPABILITY_RECORD = "record";
    public static final String CAPABILITY_REPORT = "reports";
    
    /* Permissions Controller notifications */
    public static final String NOTIFICATION_PERMISSIONS_UPDATE = "notification.permissionsChanged";
    
    /* Notification listened for by Permissions Controller */
    public static final String UPDATE_LARGE_MEETINGS_REQUEST = "notification.largeMeetingsRequest";
}
