package com.ibm.collaboration.realtime.service.activitymonitor;

/**
 * Holds the plugin identifier.
 */
public class ActivityMonitorServicePlugin {
	
	/**
	 * Holds the same text as this class's package name.
	 */
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.service.activitymonitor";//$NON-NLS-1$
}
