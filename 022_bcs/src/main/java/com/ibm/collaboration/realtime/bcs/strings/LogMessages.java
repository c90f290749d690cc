/*
 * Holds the broadcast suite's log message texts as public static strings. When the class is first
 * used, the static block has Eclipse NLS fill each field from the logmessages bundle, matching
 * field names to keys.
 */
package com.ibm.collaboration.realtime.bcs.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.bcs.strings.logmessages"; //$NON-NLS-1$

	public static String comm_list_size;
	public static String load_comm_using;
	public static String load_mod_sub;
	public static String load_mod_sub_ended;
	public static String logCannotFind;
	public static String logFilterExclude;
	public static String logFilterInLearning;
	public static String logFilterInclude;
	public static String logLoadCommList;
	public static String logLoadGetMod;
	public static String logLoadGetModDone;
	public static String logLoadGetOpen;
	public static String logLoadGetOpenDone;
	public static String logLoadGetPrivate;
	public static String logLoadGetPrivateDone;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private because the class only carries static fields.
	 */
	private LogMessages() {
	}
}
