/*
 * Fills the log message string fields from the logmessages bundle in this package, once, when the
 * class is first initialized.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS
{
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.logmessages"; //$NON-NLS-1$

	private LogMessages()
	{
		// Do not instantiate
	}

	// Log messages
	public static String sort_not_done;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
