/*
 * Loads localized strings from the named resource bundle into these public static fields, by field
 * name, when the class loads.
 */
package com.ibm.esupport.customer.feedback.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.esupport.customer.feedback.core.messages"; //$NON-NLS-1$
	public static String CustomerFeedback_0;
	public static String CustomerFeedback_6;
	/**
	 * Default feedback URLs, overridden by the isa.feedback system properties when those are set.
	 */
	public static String hostURL;
	public static String techNoteURL;
	public static String CustomerFeedbackConstants_na_radio_key;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
