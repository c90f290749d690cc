package com.ibm.collaboration.realtime.activitymonitor;

import com.ibm.collaboration.realtime.activitymonitor.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Platform implementation of the activity monitor that uses JNI for
 * access to the platform activity.
 */
public class PlatformActivityMonitor implements IActivityMonitor {

	private static final Logger s_logger = Logger.getLogger(PlatformActivityMonitor.class.getPackage().getName());

	/**
	 * These flags are static, so all instances share one monitoring state.
	 */
	protected static boolean idleMonitoringEnabled = false;
	
    private static boolean lockMonitoringEnabled = false;
    
	protected static boolean dll_loaded = false;

	static {
		try {
			System.loadLibrary("ActivityMonitor");
			dll_loaded = true;
		} catch (Throwable t) {
			dll_loaded = false;

			if (s_logger.isLoggable(Level.SEVERE))
				s_logger.log(Level.SEVERE, LogMessages.err_create_platformactivitymonitor, t);
		}
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.activitymonitor.IActivityMonitor#supportsActivityMonitoring()
	 */
	@Override
	public boolean supportsActivityMonitoring() {
		return dll_loaded;
	}
	
	
	/**
	 * @return true if this activity monitor supports workstation locked monitoring
	 */
	public boolean supportsLockMonitoring(){
		// Lock monitoring depends on the same native library as idle monitoring.
		return dll_loaded;
	} 

	/**
	 * @see com.ibm.collaboration.realtime.activitymonitor.IActivityMonitor#enableMonitoring()
	 */
	@Override
	public boolean enableMonitoring() {
		if (! dll_loaded) {
			return false;
		} else {
			// Store the native result so that later queries and disable only reach native code
			// after a successful enable.
			idleMonitoringEnabled = nativeEnableMonitoring();
			return idleMonitoringEnabled;
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.activitymonitor.IActivityMonitor#disableMonitoring()
	 */
	@Override
	public void disableMonitoring() {
		if (dll_loaded && idleMonitoringEnabled) {
			nativeDisableMonitoring();
			idleMonitoringEnabled = false;
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.activitymonitor.IActivityMonitor#getTimeSinceLastActivity()
	 */
	@Override
	public int getTimeSinceLastActivity() {
		if (dll_loaded && idleMonitoringEnabled)
		{
			// The native call reports milliseconds; integer division truncates to whole seconds,
			// so 65432 ms becomes 65.
			return nativeGetTimeSinceLastActivity() / 1000;
		}
		// -1 means no reading: the library failed to load or idle monitoring is not enabled.
		return -1;
	}
	
	/**
	 * Native method that enables monitoring of user activity
	 *  
	 * @return True if activity monitoring was successfully enabled
	 */
	private static native boolean nativeEnableMonitoring();

	/**
	 * Native method that disables monitoring of user activity.
	 */
	private static native void nativeDisableMonitoring();
	
	/**
	 * Native method that returns the amount of time that has 
	 * elapsed since the user performed the last activity
	 * 
	 * @return The amount of time that has elapsed (in milliseconds)
	 */
	private static native int nativeGetTimeSinceLastActivity();

	/**
	 * @see com.ibm.collaboration.realtime.activitymonitor.IActivityMonitor#enableLockMonitoring()
	 */
	@Override
    public boolean enableLockMonitoring() {
		if (! dll_loaded) {
			return false;
		} else {
			lockMonitoringEnabled = nativeEnableLockMonitoring();
			return lockMonitoringEnabled;
		}
    }

	/**
	 * @see com.ibm.collaboration.realtime.activitymonitor.IActivityMonitor#disableLockMonitoring()
	 */
	@Override
    public void disableLockMonitoring() {
		if (dll_loaded && lockMonitoringEnabled) {
			nativeDisableLockMonitoring();
			lockMonitoringEnabled = false;
		}
    }

	/**
	 * @see com.ibm.collaboration.realtime.activitymonitor.IActivityMonitor#getWorkStationLocked()
	 */
	@Override
    public boolean getWorkStationLocked() {
		// Checking dll_loaded is not needed here, because lockMonitoringEnabled can only become
		// true after the library loaded.
		if (lockMonitoringEnabled)
		{
			return nativeGetWorkStationLocked();
		}
		
		return false;
    }
    
	/**
	 * Native method to enable monitoring of the lock state.
	 * @return True if lock monitoring was successfully enabled
	 */
    private static native boolean nativeEnableLockMonitoring();
    
	/**
	 * Native method to disable monitoring of the lock state.
	 */
    private static native void nativeDisableLockMonitoring();
    
    /**
     * Native method to query the current status of the lock state.
     * @return True if the workstation is locked
     */
    private static native boolean nativeGetWorkStationLocked();
}
