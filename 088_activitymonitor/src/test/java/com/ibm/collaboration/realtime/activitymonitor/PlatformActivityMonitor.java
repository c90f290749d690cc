package com.ibm.collaboration.realtime.activitymonitor;

/**
 * Test double of the OS fragment's monitor, found by the ActivityMonitor facade by name: reports
 * the idle seconds and lock state the test sets.
 */
public class PlatformActivityMonitor implements IActivityMonitor {

	public static volatile int idleSeconds = 0;
	public static volatile boolean locked = false;

	public boolean supportsActivityMonitoring() { return true; }
	public boolean supportsLockMonitoring() { return true; }
	public boolean enableMonitoring() { return true; }
	public void disableMonitoring() { }
	public int getTimeSinceLastActivity() { return idleSeconds; }
	public boolean enableLockMonitoring() { return true; }
	public void disableLockMonitoring() { }
	public boolean getWorkStationLocked() { return locked; }
}
