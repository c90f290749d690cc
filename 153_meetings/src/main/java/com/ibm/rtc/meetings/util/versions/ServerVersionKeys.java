package com.ibm.rtc.meetings.util.versions;

/**
 * Key constants used for server properties values carrying version information about the server
 */
public class ServerVersionKeys {
	
	// key names
	
	public static final String VERSION_MEETINGS = "meeting";
	public static final String VERSION_APPSHARE = "appshare";
	public static final String VERSION_DOCSHARE = "docshare";
	public static final String VERSION_RTC4WEB = "rtc4web";
	public static final String VERSION_ROOMAPI = "roomapi";
	public static final String VERSION_RECORDINGS = "recordings";
	public static final String VERSION_AUDIO = "audio";
	public static final String VERSION_VIDEO = "video";
	
	
	// for feature introduction version values
	
	public static final double VERSION_MANAGED_ACCESS_INTRODUCED = 1.1;
	/**
	 * These are minimum values for ServerVersionManager.isFeatureSupported. A server property of
	 * "1.1" or higher counts as supporting the feature, because the values are compared as
	 * doubles.
	 */
	public static final double VERSION_EJECT_USER_INTRODUCED = 1.1;

}
