/*
 * Reports user idle time and workstation lock state by calling a native library chosen for the
 * JVM's processor architecture. A static initializer tries to load that library once, when the
 * class loads, and its loaded flag gates every method: without it they return false or -1, or do
 * nothing. Two static flags, shared by all instances, record whether idle monitoring and lock
 * monitoring are switched on. Each enable call sets its flag from the native result and each
 * disable clears it. The query methods reach native code only while their flag is set, so callers
 * must enable before querying.
 */
package com.ibm.collaboration.realtime.activitymonitor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

public class PlatformActivityMonitor implements IActivityMonitor {
	private static final Logger logger = Logger.getLogger(PlatformActivityMonitor.class.getPackage().getName());
	private static final String LIB_X86 = "activitymonitor32";
	private static final String LIB_X64 = "activitymonitor64";

	/**
	 * Only an exact "x86" or "x86_64", ignoring case, selects a library.
	 */
	private static final boolean X86 = "x86".equalsIgnoreCase(Platform.getOSArch());
	private static final boolean X64 = "x86_64".equalsIgnoreCase(Platform.getOSArch());

	/**
	 * Set only by the static initializer after a successful load; every method checks it before
	 * any native call.
	 */
	private static boolean loaded = false;
	/**
	 * True while native idle monitoring is on; being static, it is shared across instances.
	 */
	private static boolean idleMonitor = false;
	private static boolean lockMonitor = false;

	static {
		// On any other architecture libName is null, the load below fails, and the catch leaves
		// loaded false.
		final String libName = (X86 ? LIB_X86 : (X64 ? LIB_X64 : null));

		logger.info(String.format("loading library [%s] for [%s][%s]...", libName,
				Platform.getOS(), Platform.getOSArch()));

		try {
			System.loadLibrary(libName);
			loaded = true;
		} catch (final Throwable e) {
			logger.log(Level.SEVERE, String.format("failed to load [%s]", libName), e);
		}

		logger.info(String.format("library [%s] %sloaded", libName, loaded ? "" : "NOT "));
	}

	private static native boolean nativeEnableMonitoring();

	private static native void nativeDisableMonitoring();

	private static native int nativeGetTimeSinceLastActivity();

	private static native boolean nativeEnableLockMonitoring();

	private static native void nativeDisableLockMonitoring();

	private static native boolean nativeGetWorkStationLocked();

	@Override
	public boolean supportsActivityMonitoring() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("activity monitoring %ssupported", loaded ? "" : "NOT "));
		}

		return loaded;
	}

	@Override
	public boolean supportsLockMonitoring() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("lock monitoring %ssupported", loaded ? "" : "NOT "));
		}

		// Lock support rests on the same load flag as activity support, so the two always agree.
		return loaded;
	}

	@Override
	public boolean enableMonitoring() {
		boolean enabled = false;

		if (!loaded) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("DLL not loaded");
			}
		} else {
			// A repeated enable returns true without calling native code again.
			if (idleMonitor) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("activity monitoring already enabled");
				}

				enabled = true;
			} else {
				// A false native result leaves idleMonitor false, so a later enable call tries
				// again.
				idleMonitor = nativeEnableMonitoring();
				enabled = idleMonitor;

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(String.format("activity monitoring %senabled", enabled ? "" : "NOT "));
				}
			}
		}

		return enabled;
	}

	@Override
	public void disableMonitoring() {
		boolean ok = false;

		if (!loaded) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("DLL not loaded");
			}
		} else {
			// Disabling when not enabled skips the native call.
			if (!idleMonitor) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("activity monitoring NOT enabled");
				}
			} else {
				nativeDisableMonitoring();
				idleMonitor = false;
				ok = true;

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(String.format("activity monitoring %sdisabled", ok ? "" : "NOT "));
				}
			}
		}
	}

	@Override
	public int getTimeSinceLastActivity() {
		// -1 means no reading: the library is not loaded or monitoring is off. Integer division
		// truncates, so 2999 ms becomes 2 s.
		int seconds = -1;

		if (!loaded) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("DLL not loaded");
			}
		} else {
			if (!idleMonitor) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("activity monitoring NOT enabled");
				}
			} else {
				// native value is in milliseconds
				seconds = nativeGetTimeSinceLastActivity() / 1000;

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(String.format("%ss since last activity", seconds));
				}
			}
		}

		return seconds;
	}

	@Override
	public boolean enableLockMonitoring() {
		boolean enabled = false;

		if (!loaded) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("DLL not loaded");
			}
		} else {
			if (lockMonitor) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("lock monitoring already enabled");
				}

				enabled = true;
			} else {
				// As with idle monitoring, a failed native enable leaves the flag false so the
				// next call retries.
				lockMonitor = nativeEnableLockMonitoring();
				enabled = lockMonitor;

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(String.format("activity monitoring %senabled", enabled ? "" : "NOT "));
				}
			}
		}

		return enabled;
	}

	@Override
	public void disableLockMonitoring() {
		boolean ok = false;

		if (!loaded) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("DLL not loaded");
			}
		} else {
			if (!lockMonitor) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("lock monitoring NOT enabled");
				}
			} else {
				nativeDisableLockMonitoring();
				// Cleared after the native disable, so a later enable goes back to native code.
				lockMonitor = false;
				ok = true;

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(String.format("lock monitoring %sdisabled", ok ? "" : "NOT "));
				}
			}
		}
	}

	@Override
	public boolean getWorkStationLocked() {
		// False covers both "unlocked" and "no reading possible", so callers need
		// supportsLockMonitoring and a successful enableLockMonitoring to trust it.
		boolean locked = false;

		if (!loaded) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("DLL not loaded");
			}
		} else {
			if (!lockMonitor) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("lock monitoring NOT enabled");
				}
			} else {
				locked = nativeGetWorkStationLocked();

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(String.format("workstation %slocked", locked ? "" : "NOT "));
				}
			}
		}

		return locked;
	}
}
