/*
 * Holds localized UI labels as static fields, which NLS fills by field name from the ui_strings
 * bundle when the class first loads.
 */
package com.ibm.esupport.internal.media.iea.nls;

import org.eclipse.osgi.util.NLS;

public class UIStrings extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.esupport.internal.media.iea.nls.ui_strings"; //$NON-NLS-1$
	public static String PROPERTIES, DOWNLOADING, PAUSED, COMPLETE, CANCELED, ERROR, IEA, IEA_JOB;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, UIStrings.class);
	}
}
