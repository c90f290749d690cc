/*
 * Exposes a single shared java.util.logging Logger, named after the UI module, for browse UI code.
 */
package com.ibm.esupport.browse.ui.logging;

import java.util.logging.Logger;

public class BrowseLogger {
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.browse.ui"; //$NON-NLS-1$
	public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);

}
