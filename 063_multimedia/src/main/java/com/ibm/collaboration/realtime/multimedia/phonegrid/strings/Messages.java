/*
 * NLS fills each public static String field, once when the class loads, from the bundle entry with
 * the same name.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized Strings.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.multimedia.phonegrid.strings.messages"; //$NON-NLS-1$

	public static String call_rejected;
	public static String call_terminated;
	public static String call_terminated_other_party;
	public static String linux_alsa_check;
	public static String linux_oss_dev;
	public static String on_hold;
	public static String windows_default_audio_device;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class serves only as a holder of the static fields.
	 */
	private Messages() {
	}
}
