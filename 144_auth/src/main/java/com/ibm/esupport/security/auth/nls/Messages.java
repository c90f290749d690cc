/*
 * Holds localized log messages. The static block has NLS fill each public static String field from
 * the com.ibm.esupport.security.auth.nls.messages bundle, matching each key to the field of the
 * same name.
 */
package com.ibm.esupport.security.auth.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.esupport.security.auth.nls.messages"; //$NON-NLS-1$


	public static String SimpleLoginModule_writeError;
	public static String SimpleLoginModule_noService;
	public static String SimpleLoginModule_pwdEncodingError;
	public static String SimpleLoginModule_keyEncodingError;
	public static String SimpleConfigurationProvider_keyStoreError;
	public static String SimpleLoginModule_prefStoreError;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
