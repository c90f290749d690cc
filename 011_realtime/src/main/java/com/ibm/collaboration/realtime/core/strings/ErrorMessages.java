/*
 * Loads the errormessages bundle through NLS when the class is first used, filling each public
 * static String field from the message key of the same name.
 */
package com.ibm.collaboration.realtime.core.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Loadable String class for error msgs.
 */
public class ErrorMessages extends NLS
{
	private static final String BUNDLE_NAME =
			"com.ibm.collaboration.realtime.core.strings.errormessages"; //$NON-NLS-1$

	/**
	 * Private, so only the static fields are used.
	 */
	private ErrorMessages()
	{
		// Do not instantiate
	}

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, ErrorMessages.class);
	}

	public static String noServiceFound;
	public static String multipleDefaultServices;
	public static String multipleServicesNoDefault;
	public static String failedToLoadService;
}
