package com.ibm.collaboration.realtime.telephony.softphone.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Log texts of the softphone; each field is filled from the key of the same name in
 * logmessages.properties.
 */
public final class LogMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.softphone.strings.logmessages"; //$NON-NLS-1$

	public static String product_release_build;
	public static String softphone_configuration;
	public static String unable_dispatch_event;
	public static String unable_initialize_softphone;
	public static String warn_problem_softphone_configuration;
	public static String warn_unable_find_required_audio_devices;
	public static String warn_unable_find_required_video_devices;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}
}
