/*
 * Binds each public static String field to the same-named key in the logmessages bundle when the
 * class first loads, so callers read the fields directly as log text.
 */
package com.ibm.collaboration.realtime.installhandler.base.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS
{
	public static String warn_unableToLoadFeatureResource;
	public static String warn_exCopyingFile;
	
	public static String noFileCopyProps;
	public static String noDirCopyProps;
	public static String processingCopyCmd;
	public static String processingDirCopyCmd;
	public static String replacingFile;
	
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.installhandler.base.strings.logmessages"; //$NON-NLS-1$

	static
	{
		// initialize resource bundle with key-values
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
	
	/**
	 * No instances are ever made; only the static fields are used.
	 */
	private LogMessages() {}
}
