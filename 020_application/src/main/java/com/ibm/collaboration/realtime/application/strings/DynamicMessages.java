package com.ibm.collaboration.realtime.application.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Strings whose text other plug-ins may change at run time (shared through the UI plug-in).
 */
public class DynamicMessages extends RtcMessages {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.application.strings.dynamicmessages"; //$NON-NLS-1$

	public static String openWindowExitPrompt;

	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, DynamicMessages.class);
	}
}
