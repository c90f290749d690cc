package com.ibm.collaboration.realtime.installhandler.oi.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Log message bundle.
 */
public class LogMessages extends NLS 
{
	/**
	 * Resource bundle name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.installhandler.oi.strings.LogMessages"; //$NON-NLS-1$

	/**
	 *	Private constructor.
	 */
	private LogMessages() 
	{
	}

	/**
	 * Fills each public static String field from the bundle entry of the same name, so field names
	 * must match the keys.
	 */
	static 
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	
	/**
	 * Message keys.
	 */
	public static String err_oiInstalledByMsiAlready;		
}
