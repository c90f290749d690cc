package com.ibm.collaboration.realtime.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records timed performance events (start-up, log-in, UI message handling) when tracking is turned
 * on through the system properties <code>com.ibm.collaboration.realtime.trackPerformance</code> and
 * <code>com.ibm.collaboration.realtime.trackUiMessageEvents</code>. Each event is logged with its
 * time and the time elapsed since the first tracked event.
 */
public class PerformanceMgr
{
	private static final Logger logger = Logger.getLogger(PerformanceMgr.class.getPackage().getName());

	private static final boolean trackEvents = Boolean.getBoolean("com.ibm.collaboration.realtime.trackPerformance"); //$NON-NLS-1$

	private static final boolean trackUiEvents = Boolean.getBoolean("com.ibm.collaboration.realtime.trackUiMessageEvents"); //$NON-NLS-1$

	private static long firstEventTime;

	public static boolean trackPerformanceEvents()
	{
		return trackEvents;
	}

	public static boolean trackUiMessageEvents()
	{
		return trackUiEvents;
	}

	public static synchronized void trackPerformanceEvent(String event, long time)
	{
		if (firstEventTime == 0)
			firstEventTime = time;
		logger.log(Level.INFO, "performance event [" + event + "] at " + time + " (+" + (time - firstEventTime) + " ms)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
