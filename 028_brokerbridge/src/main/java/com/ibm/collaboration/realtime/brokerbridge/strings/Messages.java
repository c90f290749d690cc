/*
 * Holds a few localized user-interface texts as public static strings, which NLS fills from the
 * messages bundle when the class first loads, matching each field to the bundle key of the same
 * name.
 */
package com.ibm.collaboration.realtime.brokerbridge.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.brokerbridge.strings.messages";//$NON-NLS-1$

	public static String quickFindShellTitle;
	public static String contactSync;
	public static String syncNotAdded;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}

}
