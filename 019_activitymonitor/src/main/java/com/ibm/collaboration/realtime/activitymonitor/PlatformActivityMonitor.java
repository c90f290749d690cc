/*
 * Reports user idle time and screen-lock state. Idle time comes from a native library picked at
 * class load by the osgi.arch property. Lock state comes from running osascript to look for a
 * ScreenSaverEngine process, but only while enableLockMonitoring's flag is set.
 */
package com.ibm.collaboration.realtime.activitymonitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PlatformActivityMonitor implements IActivityMonitor {



	static {
		// "x86_64" in any case loads ActivityMonitor64; anything else, including null, loads
		// osxjni.
		String arch = System.getProperty("osgi.arch");
		if ("x86_64".equalsIgnoreCase(arch)) {
			System.loadLibrary("ActivityMonitor64");
		} else {
			System.loadLibrary("osxjni");
		}
	}

	private boolean lockMonitoringEnabled = false;
	private final String[] script = { "/usr/bin/osascript", "-e", "tell application \"System Events\"\n" + 
			"get the name of every process whose name is \"ScreenSaverEngine\"\n" + "end tell" };

	public boolean supportsActivityMonitoring() {
		return true;
	}

	public boolean supportsLockMonitoring() {
		return true;
	}

	public boolean enableMonitoring() {
		return true;
	}

	public void disableMonitoring() {

	}

	public int getTimeSinceLastActivity() {
		String s = "";
		// The native call gets an empty string and its int is returned unchanged.
		return native_method(s);
	}

	native int native_method( String s );

	public boolean enableLockMonitoring() {
		lockMonitoringEnabled = true;
		return lockMonitoringEnabled;
	}

	public void disableLockMonitoring() {
		lockMonitoringEnabled = false;
	}

	public boolean getWorkStationLocked() {
		boolean locked = false;
		// With lock monitoring off, no process is spawned and the result is false.
		if ( lockMonitoringEnabled ) {
			locked = isLocked();
		}
		return locked;
	}

	private boolean isLocked() {
		// Execute the shellscript script
		try {
			Process proc = Runtime.getRuntime().exec( script );
			try {
			proc.waitFor();

			// Get the output of the script
			BufferedReader output = new BufferedReader( new InputStreamReader(proc.getInputStream() ));
			String line;
			try {
				line = output.readLine();
			} finally {
				output.close();
			}

			// No output leaves line null, so equals throws and the catch returns false.
			if (line.equals("ScreenSaverEngine")) {
				return true;
			}
			else {
				return false;
			}
			} finally {
				// Runs on every path, so the child's streams are closed even when reading fails.
				proc.getErrorStream().close();
				proc.getOutputStream().close();
				proc.getInputStream().close();
			}
		} catch (Exception e) {
			// if the command could not be executed or gave no output,
			// assume that the workstation is not locked
			return false;
		}
	}

	public static void main(String[] args) {
	}

}
