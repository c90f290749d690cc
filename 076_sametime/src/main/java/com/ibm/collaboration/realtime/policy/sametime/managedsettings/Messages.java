/*
 * Message holder: NLS.initializeMessages fills each public static String field from the bundle
 * entry of the same name when the class loads.
 */
package com.ibm.collaboration.realtime.policy.sametime.managedsettings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.ibm.rcp.managedsettings.internal.provider.file.messages"; //$NON-NLS-1$
	public static String error_bad_updated_url;
	public static String error_file_not_available;
	public static String error_processing_file;
	public static String warning_problem_parsing_date;
	public static String error_incorrect_file_format;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
