/*
 * Holds the conferencing provider's log texts as public static Strings that NLS fills when the
 * class is loaded. The static block passes BUNDLE_NAME and this class to NLS.initializeMessages,
 * which reads the properties bundle and assigns each key's text to the field of the same name. A
 * field with no matching key gets NLS's missing-message text instead of null. Adding a message
 * therefore needs both a field here and a key in the properties file, with exactly matching
 * spelling.
 */
package com.ibm.collaboration.realtime.telephony.tcspi.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Log texts of the conferencing (TCSPI) call-service provider; each field is filled from the key of
 * the same name in logmessages.properties.
 */
public final class LogMessages extends NLS {

	/**
	 * A dotted base name: NLS resolves it to logmessages.properties in this package, along with
	 * any locale variants it finds.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.tcspi.strings.logmessages"; //$NON-NLS-1$

	public static String Call_30;
	public static String Call_31;
	public static String Call_32;
	public static String Call_33;
	public static String Call_37;
	public static String Call_40;
	public static String Call_41;
	public static String Call_42;
	public static String Call_46;
	public static String Call_50;
	public static String Call_52;
	public static String Call_53;
	public static String Call_55;
	public static String Call_65;
	public static String ConfigRequest_0;
	public static String ConfigRequest_1;
	public static String ConfigRequest_10;
	public static String ConfigRequest_2;
	public static String ConfigRequest_3;
	public static String ConfigRequest_4;
	public static String ConfigRequest_5;
	public static String ConfigRequest_6;
	public static String ConfigRequest_8;
	public static String PlacesConferenceController_32;
	public static String TCSPICallServiceProvider_0;
	public static String TCSPICallServiceProvider_1;
	public static String TCSPICallServiceProvider_16;
	public static String TCSPICallServiceProvider_19;
	public static String TCSPICallServiceProvider_20;
	public static String cannot_include_legacy_client;
	public static String cannot_invite_client_call_not_ready;
	public static String cannot_invite_client_without_voip;
	public static String cannot_invite_diff_community_client;
	public static String cannot_invite_offline_client;
	public static String ignoringUnknownEventType;
	public static String missing_resource_file;
	public static String non_string_custom_property;
	public static String place_create_failed;
	public static String tcspiServiceAvailable;
	public static String tcspiSipServiceAvailable;
	public static String warn_cannot_associate_call_not_ready;
	public static String warn_cannot_set_property_call_not_ready;

	static {
		// Runs once, on first use of any field, so every field is filled before a caller can read
		// it.
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private so the class is never instantiated; callers use only the static fields.
	 */
	private LogMessages() {
	}
}
