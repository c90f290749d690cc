/*
 * Log message strings for the alert manager, loaded once from a properties bundle when the class
 * is first used. NLS.initializeMessages gives each public static String field the bundle value
 * whose key matches the field's name. The class therefore acts as a set of constants and is never
 * instantiated.
 */
package com.ibm.collaboration.realtime.alertmanager.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {
	
	/**
	 * Base name of the bundle; NLS looks up the locale-specific properties files derived from it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.alertmanager.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Field names are the bundle keys. Renaming one without its key leaves the field holding NLS's
	 * missing-message text instead of the log string.
	 */
	public static String AlertManagerEventHandler_10;
	public static String AlertManagerEventHandler_3;
	public static String AlertManagerEventHandler_9;
	public static String AlertStorageMgr_0;
	public static String AlertStorageMgr_10;
	public static String AlertStorageMgr_11;
	public static String AlertStorageMgr_12;
	public static String AlertStorageMgr_13;
	public static String AlertStorageMgr_15;
	public static String AlertStorageMgr_21;
	public static String AlertStorageMgr_25;
	public static String AlertStorageMgr_26;
	public static String AlertStorageMgr_27;
	public static String AlertStorageMgr_28;
	public static String AlertStorageMgr_31;
	public static String AlertStorageMgr_32;
	public static String AlertStorageMgr_33;
	public static String AlertStorageMgr_34;
	public static String AlertStorageMgr_36;
	public static String AlertStorageMgr_37;
	public static String AlertStorageMgr_38;
	public static String AlertStorageMgr_39;
	public static String AlertStorageMgr_40;
	public static String AlertStorageMgr_41;
	public static String AlertStorageMgr_42;
	public static String AlertStorageMgr_43;
	public static String AlertStorageMgr_44;
	public static String AlertStorageMgr_5;
	public static String AlertStorageMgr_6;
	public static String AlertStorageMgr_7;
	public static String AlertStorageMgr_8;
	public static String AlertStorageMgr_9;
	public static String MigratedAlertsParser_0;
	/**
	 * Fields without a class-name prefix follow the same name-to-key rule as the rest.
	 */
	public static String parsingLocalAlerts;
	public static String parsingRemoteAlerts;
	public static String exParsingAlerts;
	public static String exLoadingLocalAlerts;
	public static String exSavinLocalAlertList;
	public static String retrievingOriginalAlertListFrom;
	public static String exRetrievingOriginalAlertList;
	public static String load_local_alert_list;
	public static String local_alert_list_empty;
	public static String save_local_alert_list_size;
	public static String alert_list_size;
	public static String skip_alert_1;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private constructor: only the static fields are used.
	 */
	private LogMessages() { }
	
}
