package com.ibm.collaboration.realtime.filetransfer.p2p.common;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Localized messages of this package.
 */
public final class Messages extends RtcMessages {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.filetransfer.p2p.common.messages"; //$NON-NLS-1$

	public static String SWTUtil_0;

	public static String SWTUtil_1;

	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
		// no instantiation
	}
}
