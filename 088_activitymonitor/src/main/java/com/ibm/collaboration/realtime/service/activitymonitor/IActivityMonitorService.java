package com.ibm.collaboration.realtime.service.activitymonitor;

/**
 * Activity monitor interface
 */
public interface IActivityMonitorService {
	
	/**
	 * The key is the interface's fully qualified name, so it follows any rename or move.
	 */
	public static final String SVC_TYPE = IActivityMonitorService.class.getName();
	
	/**
	 * Adds a listener for activity monitoring events
	 * @param listener the listener
	 */
	public void addListener(IActivityMonitorServiceListener listener);

	/**
	 * Removes an activity monitoring listener
	 * @param listener the listener
	 */
	public void removeListener(IActivityMonitorServiceListener listener);

}
