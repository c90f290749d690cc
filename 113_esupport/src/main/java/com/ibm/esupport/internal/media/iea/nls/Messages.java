/*
 * Loads localized message templates into the static String fields: NLS.initializeMessages fills
 * each field from the bundle entry of the same name when the class loads, and NLS.bind later
 * substitutes arguments into them.
 */
package com.ibm.esupport.internal.media.iea.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.esupport.internal.media.iea.nls.messages"; //$NON-NLS-1$

	public static String INVALID_URL;
	public static String PARSE_ERROR;
	public static String PARSE_ERROR_WITH_URL;
	public static String INPUT_NULL;
	public static String INPUT_NULL_WITH_URL;
	public static String READ_ERROR;
	public static String READ_ERROR_WITH_URL;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
