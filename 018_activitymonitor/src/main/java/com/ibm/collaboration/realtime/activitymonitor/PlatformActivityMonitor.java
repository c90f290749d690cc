/*
 * Tracks how long the user has been idle and whether the screen is locked by running external
 * helper executables and reading their standard output on background reader threads.
 * enableMonitoring starts the idle helper, and its reader turns each parsed line into an
 * idleStartTime that getTimeSinceLastActivity converts to elapsed seconds. enableLockMonitoring
 * first probes support, which also records whether xscreensaver-command answers, then starts the
 * screensaver helper, whose reader sets screenLocked. The disable methods destroy the process,
 * stop the reader and wait for it to exit before resetting the shared fields.
 */
package com.ibm.collaboration.realtime.activitymonitor;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.OutputWatcherThread;

import java.io.InputStream;

/**
 * Implementation of the IActivityMonitor interface
 * 
 * Calls external executables to perform monitoring
 */
public class PlatformActivityMonitor implements IActivityMonitor {
	private final static String CAN_WATCH_SCREENSAVER_COMMAND = "canwatchscreensaver" ;	//$NON-NLS-1$
	private final static String WATCH_SCREENSAVER_COMMAND = "watchscreensaver" ;	//$NON-NLS-1$
	private final static String IDLEWATCHER_COMMAND = "sametime_idlemon" ;			//$NON-NLS-1$

	private final static String XSCREENSAVER_COMMAND = "xscreensaver-command";     //$NON-NLS-1$
	private final static String XSCREENSAVER_COMMAND_ARG_VERSION = "-version";     //$NON-NLS-1$

	private final static String EVENT_BLANK = "BLANK" ;		//$NON-NLS-1$
	private final static String EVENT_UNBLANK = "UNBLANK";	//$NON-NLS-1$
	private final static String EVENT_LOCK = "LOCK";		//$NON-NLS-1$

	/**
	 * Passed to the idle helper as its only argument, as a decimal string.
	 */
	private final static int IDLEWATCHER_IDLE_SECONDS = 20 ;
	
	private Process idleWatcherProcess = null;
	private IdleWatcherThread idleOutputWatcherThread = null ;
	private Process screenSaverWatcherProcess = null;
	private ScreenSaverWatcherThread screenSaverOutputWatcherThread = null ;
	/**
	 * Epoch milliseconds when idleness began, or -1 when no idle period is known.
	 */
	private long idleStartTime = -1 ;

	/**
	 * Set by the reader when its stream ends; it blocks enableMonitoring and makes
	 * getTimeSinceLastActivity return -1 until disableMonitoring clears it.
	 */
	private boolean stoppingIdleWatcherThread = false ;
	private boolean stoppingScreenSaverWatcherThread = false ;
	private boolean screenLocked = false ;

	/**
	 * Read only when a ScreenSaverWatcherThread is constructed, so it must be set before that;
	 * enableLockMonitoring ensures this by calling supportsLockMonitoring first.
	 */
	private boolean xscreensaver = false; //Linux
	private class WatchResult {
		String event ;
		int seconds ;
		
		WatchResult(String anEvent, int theSeconds) {
			event = anEvent ;
			seconds = theSeconds ;
		}
	}

	private class IdleWatcherThread extends OutputWatcherThread {
		IdleWatcherThread(InputStream theStream) {
			super(theStream) ;
		}

		public void receiveLine(String aLine) {
			if (idleOutputWatcherThread != null) {
				if (aLine == null) {
					// A null line is treated as end of output.
					stoppingIdleWatcherThread = true ;
				} else {
					WatchResult res = parseIdleWatcherLine(aLine) ;
					if (res != null) {
						if (res.event.equals(EVENT_BLANK)) {
							if (res.seconds > 0) {
								// Backdates the start by the reported seconds: "BLANK 25" received
								// at time T gives T - 25000, so the first reading is about 25. A
								// count of 0 or less leaves the value unchanged.
								idleStartTime = System.currentTimeMillis() - res.seconds * 1000 ;
							}
						} 
						else if (res.event.equals(EVENT_UNBLANK)) {
							idleStartTime = -1 ;
						}
					}
				}
			} 
		}
	}
	
	private class ScreenSaverWatcherThread extends OutputWatcherThread {
		private String m_lockString; // LOCK under xscreensaver, otherwise BLANK
		ScreenSaverWatcherThread(InputStream theStream) {
			super(theStream) ;
			// Under xscreensaver only LOCK counts as locked; otherwise BLANK does.
			if (xscreensaver) {
				m_lockString = EVENT_LOCK;
			} else {
				m_lockString = EVENT_BLANK;
			}
		}

		public void receiveLine(String aLine) {
			if (screenSaverOutputWatcherThread != null) {
				if (aLine == null) {
					stoppingScreenSaverWatcherThread = true ;
				} else {
					WatchResult res = parseScreenSaverWatcherLine(aLine) ;
					if (res != null) {
						// UNBLANK clears the lock in either mode; any other event is ignored.
						if (res.event.equals(m_lockString)) {
							screenLocked = true ;
						} 
						else if (res.event.equals(EVENT_UNBLANK)) {
							screenLocked = false ;
						}
					}
				}
			} 
		}
	}

	public PlatformActivityMonitor() {
	}
	
	public boolean supportsActivityMonitoring() {
		boolean result = false ;
		// Only checks that the helper's path resolves; the helper is not run.
		String commandPath = OSUtils.getExecutablePath(ActivityMonitorPlugin.getDefault(), IDLEWATCHER_COMMAND);
		if (commandPath != null) {
			result = true ;
		}
		return result;
	}
	public boolean supportsLockMonitoring() {
		boolean result = false ;
		// Runs the probe helper and waits for it; exit code 0 means supported. Any exception is
		// printed and treated as unsupported.
		String commandPath = OSUtils.getExecutablePath(ActivityMonitorPlugin.getDefault(), CAN_WATCH_SCREENSAVER_COMMAND);
		if (commandPath != null) {
			String[] command = {commandPath} ;
			try {
				Process versionProcess = Runtime.getRuntime().exec(command);
				versionProcess.waitFor();
				if (versionProcess.exitValue() == 0) {
					result = true;
				}
				versionProcess.getInputStream().close();
				versionProcess.getOutputStream().close();
				versionProcess.getErrorStream().close();
			} catch (Throwable e) {
				e.printStackTrace(); 				
			}
		}
		//detect whether xscreensaver is in use
		if (result) {
			// Called for its side effect of refreshing the xscreensaver flag.
			xscreensaverRunning();
		}
		return result;
	}
	public boolean xscreensaverRunning() {
		boolean result = false;
		// Reset first so that a failed or throwing probe leaves the flag false. The command is
		// looked up by name, and if it is absent, exec throws and the exception is swallowed.
		xscreensaver = false;
		String cmdPath = XSCREENSAVER_COMMAND;
		{
			String[] command = {cmdPath, XSCREENSAVER_COMMAND_ARG_VERSION};
			try {
				Process process = Runtime.getRuntime().exec(command);
				process.waitFor();
				if (process.exitValue() == 0) {
					result = true;
					xscreensaver = true;
				}
				process.getInputStream().close();
				process.getOutputStream().close();
				process.getErrorStream().close();
			} catch (Throwable e) {
				//xscreensaver not available
			}
		}
		return result;
	}
	public boolean enableMonitoring() {
		boolean result = false ;
		// Returns false without starting anything while a reader exists, or while an ended reader
		// has not yet been cleared by disableMonitoring.
		if (idleOutputWatcherThread == null && !stoppingIdleWatcherThread) {
			String commandPath = OSUtils.getExecutablePath(ActivityMonitorPlugin.getDefault(), IDLEWATCHER_COMMAND);
			if (commandPath != null) {
				String[] command = {commandPath, Integer.toString(IDLEWATCHER_IDLE_SECONDS)} ;
				try {
					idleWatcherProcess = Runtime.getRuntime().exec(command);
					idleStartTime = -1 ;
					// Assigned before start() so that the reader's non-null check passes from its
					// first line.
					idleOutputWatcherThread = new IdleWatcherThread(idleWatcherProcess.getInputStream()) ;
					idleOutputWatcherThread.start() ;
					result = true ;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return result ;	
	}

	public void disableMonitoring() {
		if (idleWatcherProcess != null) {
			// The process is destroyed first. The reader is then told to finish, and the loop
			// yields until it has exited, so it cannot write to the fields after they are reset
			// below.
			idleWatcherProcess.destroy();
			idleWatcherProcess = null ;
		}
		if (idleOutputWatcherThread != null) {
			idleOutputWatcherThread.setFinished();
			while (idleOutputWatcherThread.isAlive()) {
				Thread.yield() ;
			}
			idleOutputWatcherThread = null ;
			// Clearing this lets enableMonitoring start a new helper.
			stoppingIdleWatcherThread = false ;
		}
		idleStartTime = -1 ;
	}

	public int getTimeSinceLastActivity() {
		// Returns -1 while stopping or when not running, 0 when running with no idle period yet,
		// and otherwise whole seconds since idleStartTime; for example, 30.5 s elapsed gives 30.
		// An elapsed time under one second also yields -1.
		int result = -1 ;
		//don't try to get the time if we're in the middle of stopping!
		if (!stoppingIdleWatcherThread) {
			if (idleStartTime > 0) {
				long diff = (System.currentTimeMillis() - idleStartTime) / 1000 ;
				if (diff > 0) {
					result = (int)diff ;
				}
			} else if (idleOutputWatcherThread != null) {
				//no idle time found yet, but we're running so there's no idle time
				result = 0 ;
			}
		}
		return result;
	}


	public boolean enableLockMonitoring() {
		boolean result = false ;
		// Re-runs both probes on every call, which refreshes the xscreensaver flag before the
		// reader is constructed.
		if (supportsLockMonitoring()) {
			if (screenSaverOutputWatcherThread == null && !stoppingScreenSaverWatcherThread) {
				String commandPath = OSUtils.getExecutablePath(ActivityMonitorPlugin.getDefault(), WATCH_SCREENSAVER_COMMAND);
				if (commandPath != null) {
					String[] command = {commandPath} ;
					try {
						screenSaverWatcherProcess = Runtime.getRuntime().exec(command);
						// Cleared before the reader starts, so a lock state from an earlier run is
						// not reported.
						screenLocked = false ;
						screenSaverOutputWatcherThread = new ScreenSaverWatcherThread(screenSaverWatcherProcess.getInputStream()) ;
						screenSaverOutputWatcherThread.start() ;
						result = true ;
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		return result ;	
	}
	
	public void disableLockMonitoring() {
		if (screenSaverWatcherProcess != null) {
			screenSaverWatcherProcess.destroy();
			screenSaverWatcherProcess = null ;
		}
		if (screenSaverOutputWatcherThread != null) {
			screenSaverOutputWatcherThread.setFinished();
			while (screenSaverOutputWatcherThread.isAlive()) {
				Thread.yield() ;
			}
			screenSaverOutputWatcherThread = null ;
			stoppingScreenSaverWatcherThread = false ;
		}
		screenLocked = false ;
	}

	public boolean getWorkStationLocked() {
		return screenLocked ;
	}
	
	private WatchResult parseIdleWatcherLine(String aLine) {
		WatchResult result = null;
		// The event is the text before the first space and the rest, trimmed, must be an integer:
		// "BLANK 20" gives ("BLANK", 20). A line with no space after a non-empty event, or with a
		// non-integer count, gives null.
		int spacePos = aLine.indexOf(' ');
		if (spacePos > 0) {
			String event = aLine.substring(0, spacePos);
			String sIdleSeconds = aLine.substring(spacePos + 1).trim();
			int idleSeconds = -1;
			try {
				idleSeconds  = Integer.parseInt(sIdleSeconds);
				result = new WatchResult(event, idleSeconds);
			} catch (NumberFormatException e) {
				//not a valid idle line, ignore it
			}
		}
		return result;
	}

	private WatchResult parseScreenSaverWatcherLine(String aLine) {
		WatchResult result = null;
		int spacePos = aLine.indexOf(' ');
		// Requires a space after the event, so a bare "LOCK" yields null and is ignored; text
		// after the space is discarded.
		if (spacePos > 0) {
			String event = aLine.substring(0, spacePos);
			result = new WatchResult(event, 0);
		}
		return result;
	}

}
