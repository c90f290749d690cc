package com.ibm.collaboration.realtime.activitymonitor;

/**
 * Reports the user's idle time and the workstation lock. Each OS fragment of this plug-in
 * holds one implementation, named PlatformActivityMonitor.
 */
public interface IActivityMonitor {

	public boolean supportsActivityMonitoring();

	public boolean supportsLockMonitoring();

	public boolean enableMonitoring();

	public void disableMonitoring();

	/**
	 * @return the seconds since the user's last activity, or -1 when unknown
	 */
	public int getTimeSinceLastActivity();

	public boolean enableLockMonitoring();

	public void disableLockMonitoring();

	public boolean getWorkStationLocked();
}
