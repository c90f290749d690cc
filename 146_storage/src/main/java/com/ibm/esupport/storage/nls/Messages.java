/*
 * Fills the public static String fields from the messages bundle through Eclipse NLS, once, when
 * the class is first loaded.
 */
package com.ibm.esupport.storage.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.esupport.storage.nls.messages"; //$NON-NLS-1$

	private Messages() {}

	public static String CASE_SELECTION_DIALOG_TITLE;

	static {

		// initialize resource bundle
		Class theClass = Messages.messagesClass;
		if (theClass == null) {
			try {
				theClass = Messages.messagesClass = Class.forName("com.ibm.esupport.storage.nls.Messages"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}
		// NLS assigns each public static String field whose name matches a key in the bundle's
		// properties files.
		NLS.initializeMessages(BUNDLE_NAME, theClass);
	}
	
	static Class messagesClass;
}
