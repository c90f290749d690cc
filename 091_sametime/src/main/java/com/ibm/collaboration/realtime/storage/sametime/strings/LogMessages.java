/*
 * Holds the log message texts used by the storage service and its factory as public static String
 * fields, which the Eclipse NLS class fills from a properties bundle when this class loads.
 */
package com.ibm.collaboration.realtime.storage.sametime.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Message keys for log messages for this package.
 * 
 */
public final class LogMessages extends NLS
{
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.storage.sametime.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Null until the static block runs; NLS fills each field whose name matches a key in the
	 * bundle, so renaming a field breaks its lookup.
	 */
	public static String warn_exNotifyingListener = null;

	// /////////////////////////////////////////////////////////////////////////
	// SametimeStorageService
	// /////////////////////////////////////////////////////////////////////////
	public static String SametimeStorageService_0 = null;
	public static String SametimeStorageService_1 = null;
	public static String SametimeStorageService_2 = null;
	public static String SametimeStorageService_3 = null;
	public static String SametimeStorageService_4 = null;

	// /////////////////////////////////////////////////////////////////////////
	// SametimeStorageServiceFactory
	// /////////////////////////////////////////////////////////////////////////
	public static String info_SametimeStorageServiceFactory_0 = null;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages()
	{
	}
}
