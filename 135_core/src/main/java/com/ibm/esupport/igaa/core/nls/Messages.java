/*
 * Supplies localized user-facing strings: when the class loads, the static block calls
 * NLS.initializeMessages, which fills each public static String field from the bundle key of the
 * same name, so callers read these fields directly.
 */
package com.ibm.esupport.igaa.core.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name, in dot form, of the properties bundle that the messages are loaded from.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.igaa.core.nls.messages";

	public static String OpenViewError;
    
	public static String DataCollectorView_product;
	public static String DataCollectorView_collector;
	public static String DataCollectorView_start;
	public static String DataCollectorView_stop;
	public static String DataCollectorView_answer;
	public static String DataCollectorView_none;
	public static String DataCollectorView_started;
	public static String DataCollectorView_running;
	public static String DataCollectorView_complete;
	public static String DataCollectorView_failed;

	public static String OpenPerspectiveError;
    
	public static String OpenDialogError;

	public static String SearchView_query;

	public static String SearchView_search;

	public static String SearchError;

	static {
		// initialise resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
