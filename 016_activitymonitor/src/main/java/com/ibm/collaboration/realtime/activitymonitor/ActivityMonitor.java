/*
 * Gives the client static access to an IActivityMonitor, created lazily by reflection from
 * PlatformActivityMonitor in this package. Each public method first calls getMonitor; when no
 * monitor could be created, it answers as unsupported by returning false or -1, or by doing
 * nothing. The getter is synchronized, so concurrent first calls build only one instance.
 */
package com.ibm.collaboration.realtime.activitymonitor;

import com.ibm.collaboration.realtime.activitymonitor.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static access to the platform's activity monitor. The implementation, PlatformActivityMonitor,
 * comes from the OS fragment of this plug-in; without one, nothing is supported.
 */
public class ActivityMonitor {

	/**
	 * Built from this package's name, so the class is looked up next to this one.
	 */
	private static final String PLATFORM_MONITOR_CLASS = ActivityMonitor.class.getPackage().getName() + ".PlatformActivityMonitor"; //$NON-NLS-1$

	private static final Logger s_logger = Logger.getLogger(ActivityMonitor.class.getPackage().getName());

	private static IActivityMonitor s_monitor;

	private ActivityMonitor() {
	}

	/**
	 * A failed load leaves s_monitor null, so every later call tries again and logs the failure
	 * again.
	 */
	private static synchronized IActivityMonitor getMonitor() {
		if (s_monitor == null) {
			try {
				// Uses this class's loader, initializes the class and calls its no-argument
				// constructor; any Throwable, such as a missing class or a linkage error, is
				// caught and logged.
				s_monitor = (IActivityMonitor) Class.forName(PLATFORM_MONITOR_CLASS, true, ActivityMonitor.class.getClassLoader()).getDeclaredConstructor().newInstance();
			} catch (Throwable t) {
				if (s_logger.isLoggable(Level.SEVERE)) {
					s_logger.log(Level.SEVERE, LogMessages.err_create_platformactivitymonitor, t);
				}
			}
		}
		return s_monitor;
	}

	public static boolean supportsActivityMonitoring() {
		IActivityMonitor monitor = getMonitor();
		return monitor != null && monitor.supportsActivityMonitoring();
	}

	public static boolean supportsLockMonitoring() {
		IActivityMonitor monitor = getMonitor();
		return monitor != null && monitor.supportsLockMonitoring();
	}

	public static boolean enableMonitoring() {
		IActivityMonitor monitor = getMonitor();
		return monitor != null && monitor.enableMonitoring();
	}

	public static void disableMonitoring() {
		IActivityMonitor monitor = getMonitor();
		if (monitor != null) {
			monitor.disableMonitoring();
		}
	}

	public static int getTimeSinceLastActivity() {
		IActivityMonitor monitor = getMonitor();
		// -1 matches the value the interface documents for an idle time that is unknown.
		return monitor != null ? monitor.getTimeSinceLastActivity() : -1;
	}

	public static boolean enableLockMonitoring() {
		IActivityMonitor monitor = getMonitor();
		return monitor != null && monitor.enableLockMonitoring();
	}

	public static void disableLockMonitoring() {
		IActivityMonitor monitor = getMonitor();
		if (monitor != null) {
			monitor.disableLockMonitoring();
		}
	}

	public static boolean getWorkStationLocked() {
		IActivityMonitor monitor = getMonitor();
		return monitor != null && monitor.getWorkStationLocked();
	}
}
