/*
 * Holds the localized strings of the tool-configuration UI. NLS.initializeMessages fills each
 * public static String field from the entry of the same name in the messages bundle when the class
 * loads. Callers then format them with bind.
 */
package com.ibm.esupport.client.tools.config.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.esupport.client.tools.config.ui.nls.messages";

	public static String MarkRequired;
	public static String Browse;

	public static String FileAlreadyExists;
	public static String FileOverideTitle;
	public static String FileOverideMessage;

	public static String NoInputsTool;
	public static String UnknownInputType;
	public static String InvalidDefault;
	public static String NoSelection;

	public static String NoAdapterView;

	public static String FailedLaunchTitle;
	public static String BusyEditor;
	public static String FailedToolInstance;

	public static String InputParametersDialogTitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
