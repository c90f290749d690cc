/*
 * Reports user idle time and workstation lock state through a native library, or reports them as
 * unsupported when it is absent. The static block tries to load the library once, and each method
 * falls back to false, -1 or doing nothing if that failed. Idle and lock monitoring each keep a
 * static enabled flag, shared by all instances and set from the result of the native enable call.
 * That flag gates the matching disable and query calls, so queries return real values only after a
 * successful enable.
 */
package com.ibm.collaboration.realtime.activitymonitor;

import com.ibm.collaboration.realtime.activitymonitor.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks the user's activity. 
 *
 */
public class PlatformActivityMonitor implements IActivityMonitor {	
	
	private static final Logger s_logger = Logger.getLogger(PlatformActivityMonitor.class.getPackage().getName());
	private static boolean lockMonitoringEnabled = false;
	protected static boolean dll_loaded = false;
	protected static boolean idleMonitoringEnabled = false;
	
	static
	{
		// Catching Throwable means a missing or unloadable library leaves the class usable, with
		// support simply reported as false.
		try {
			System.loadLibrary("ActivityMonitor");
			dll_loaded = true;
		} catch (Throwable t) {
			dll_loaded = false;
			if(s_logger.isLoggable(Level.SEVERE)) {
				s_logger.log(Level.SEVERE, LogMessages.err_create_platformactivitymonitor, t);
			}
		}
	}

	@Override
	public boolean supportsActivityMonitoring() {
		return dll_loaded;
	}
	
	@Override
	public boolean supportsLockMonitoring() {
		return dll_loaded;
	}

	@Override
	public boolean enableMonitoring() {	
		if (!dll_loaded) return false;
		
		idleMonitoringEnabled = nativeEnableMonitoring();

		return idleMonitoringEnabled;
	}

	@Override
	public void disableMonitoring() {
		// Native disable runs only after a successful enable.
		if ((!dll_loaded) || (!idleMonitoringEnabled)) return;
		nativeDisableMonitoring();
		idleMonitoringEnabled = false;
	}
	
	@Override
	public int getTimeSinceLastActivity() {
		if ((!dll_loaded) || (!idleMonitoringEnabled)) return -1;
		// Integer division truncates, so a native value of 4999 gives 4; -1 marks monitoring that
		// is unavailable or not enabled.
		return nativeGetTimeSinceLastActivity()/1000;
	}
	
	private static native boolean nativeEnableMonitoring();
	private static native void nativeDisableMonitoring();
	private static native int nativeGetTimeSinceLastActivity();
	
	@Override
	public boolean enableLockMonitoring() {
		if (!dll_loaded) return false;

		lockMonitoringEnabled = nativeEnableLockMonitoring();

		return lockMonitoringEnabled;
		
	}

	@Override
	public void disableLockMonitoring() {
		if ((!dll_loaded) || (!lockMonitoringEnabled)) return;
		nativeDisableLockMonitoring();
		lockMonitoringEnabled = false;
	}
	
	@Override
	public boolean getWorkStationLocked() {
		// This flag can only be true after a native enable succeeded, which needs the library, so
		// no separate load check is required.
		if (lockMonitoringEnabled) {
			return nativeGetWorkStationLocked();
		}
		else {
			return false;
		}
	}

	private static native boolean nativeEnableLockMonitoring();
	private static native void nativeDisableLockMonitoring();
	private static native boolean nativeGetWorkStationLocked();
}
