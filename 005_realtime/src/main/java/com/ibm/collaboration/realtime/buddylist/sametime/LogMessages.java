/*
 * Holds log message strings loaded through Eclipse NLS. The static initializer calls
 * NLS.initializeMessages, which fills each public static String field from the properties bundle
 * named by BUNDLE_NAME, matching keys to field names. Callers read the fields directly, as in
 * logger.fine(LogMessages.ImServiceAdapter_0).
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import org.eclipse.osgi.util.NLS;

/**
 * Log messages for Buddy list displayed in Sametime style.
 */
public class LogMessages extends NLS {
	/**
	 * Base name of the properties bundle. Changing it without moving the file leaves every message
	 * field unloaded.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.buddylist.sametime.logmessages";//$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle for its text to be loaded.
	 */
	public static String ImServiceAdapter_0;
	public static String ImServiceAdapter_1;
	public static String ImServiceAdapter_3;
	public static String ImServiceAdapter_4;
	public static String SametimeBuddyListHelper_0;
	public static String SametimeBuddyListHelper_1;
	public static String SametimeBuddyListHelper_17;
	public static String SametimeBuddyListHelper_18;
	public static String SametimeBuddyListHelper_19;
	public static String SametimeBuddyListHelper_2;
	public static String SametimeBuddyListHelper_3;
	public static String SametimeBuddyListHelper_4;
	public static String SametimeBuddyListHelper_9;
	public static String SametimeBuddyListLoaderJob_3;
	public static String SametimeBuddyListLoaderJob_4;
	public static String SametimeBuddyListLoaderJob_5;
	public static String SametimeBuddyListLoaderJob_6;
	public static String SametimeBuddyListLoaderJob_7;
	public static String SametimeBuddyListLoaderJob_8;
	public static String SametimeBuddyListLoaderJob_9;
	public static String SametimeBuddyListProvider_1;
	public static String SametimeBuddyListProvider_2;
	public static String SametimeBuddyListProvider_3;
	public static String SendImAction_6;
	public static String SendImAction_7;
	public static String SendImAction_8;
	public static String SendImAction_9;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * No instances are made; the fields are used statically.
	 */
	private LogMessages() {
	}
}
