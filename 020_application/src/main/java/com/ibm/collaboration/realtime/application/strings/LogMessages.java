/*
 * Holds the application's log strings as public static fields that are filled from the logmessages
 * bundle by the static block, which runs when the class is first used. Callers read the fields
 * directly, with no lookup call. The block comes after all the field declarations, and Java runs
 * static initializers in text order.
 */
package com.ibm.collaboration.realtime.application.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Log strings of the application, bound by field name to keys in the logmessages bundle.
 */
public class LogMessages extends RtcMessages {

	/**
	 * Base name of the bundle in dot form, passed to initializeMessages together with this class
	 * so that keys can be matched to the fields.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.application.strings.logmessages"; //$NON-NLS-1$

	public static String RTCApplication_55;

	public static String RTCApplication_56;

	public static String RTCApplication_58;

	public static String RTCApplication_59;

	public static String RTCApplication_60;

	public static String RTCApplication_65;

	public static String RTCApplication_67;

	public static String RTCApplication_69;

	public static String RTCApplication_73;

	public static String RTCApplication_77;

	public static String RTCApplication_78;

	public static String RTCEventHandler_7;

	public static String RTCEventHandler_8;

	public static String RTCMenuManager_11;

	public static String RTCMenuManager_12;

	public static String RTCMenuManager_14;

	public static String RTCMenuManager_2;

	public static String RTCMenuManager_26;

	public static String RTCMenuManager_4;

	public static String RTCMenuManager_5;

	public static String RTCMenuManager_6;

	public static String RTCMenuManager_7;

	public static String RTCMenuManager_9;

	public static String TrayMenuActionAdapter_2;

	public static String buildLabel;

	public static String exLoadingDefaultProperties;

	public static String exLoadingDefaultPropertiesWithArg;

	public static String locatedDefaultProperties;

	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
