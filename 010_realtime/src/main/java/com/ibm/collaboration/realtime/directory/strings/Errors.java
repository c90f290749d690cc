package com.ibm.collaboration.realtime.directory.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Provides constants for error messages that are referenced in the code.
 */
public class Errors extends NLS
{

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.directory.strings.errors"; //$NON-NLS-1$

	/**
	 * Fills this class's public static String fields from the bundle when the class loads.
	 */
	static
	{
		// initialize resource bundles
		initializeMessages(BUNDLE_NAME, Errors.class);
	}

}
