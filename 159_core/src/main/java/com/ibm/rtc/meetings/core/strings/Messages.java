/*
 * Localized strings for the latency report; NLS fills each public static field from the messages
 * bundle key of the same name, and latency_unit takes one bound number.
 */
package com.ibm.rtc.meetings.core.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.core.strings.messages"; //$NON-NLS-1$

	public static String latency_min;
	public static String latency_unit;
	public static String latency_max;
	public static String latency_avg;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	
}
