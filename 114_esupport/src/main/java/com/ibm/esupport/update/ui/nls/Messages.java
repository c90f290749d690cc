/*
 * Loads the two startup status strings from the messages bundle into these static fields, matching
 * by field name, on first use of the class.
 */
package com.ibm.esupport.update.ui.nls;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.esupport.update.ui.nls.messages"; //$NON-NLS-1$
	
	
	public static String ISA_PROBLEM_STARTING;
	public static String ISA_STARTING_SUCCESS;
	
	static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
	
	 private Messages() {
		 
	 }
}
