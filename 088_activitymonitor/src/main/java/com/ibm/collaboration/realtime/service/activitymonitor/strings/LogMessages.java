package com.ibm.collaboration.realtime.service.activitymonitor.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {
	
	
	/**
	 * The names of the public fields below are the keys looked up in this bundle; renaming a field
	 * requires renaming its key.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.service.activitymonitor.strings.logmessages"; //$NON-NLS-1$

	public static String schedMonitorJob;

	public static String startingActivityMonitor;
	
	public static String notStartingActivityMonitor;
	// private constructor so this class isn't instantiated
    private LogMessages() {
    }

    // load the messages from the message bundle
    static {
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }

}
