package com.ibm.collaboration.realtime.directory.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Provides constants for log messages that are referenced in the code.
 */
public class LogMessages extends NLS
{

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.directory.strings.logmessages"; //$NON-NLS-1$

	public static String info_DirectoryUtil_0;
	public static String info_DirectoryUtil_1;

	static
	{
		// initialize resource bundles
		initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

}
