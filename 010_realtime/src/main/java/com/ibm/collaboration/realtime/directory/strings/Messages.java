package com.ibm.collaboration.realtime.directory.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Labels of the directory fields shown for a person.
 */
public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.directory.strings.messages"; //$NON-NLS-1$

	public static String address;
	public static String email;
	public static String location;
	public static String telephone;

	static
	{
		// initialize resource bundles
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
