/*
 * A single shared java.util.logging logger named after the config package, used for configuration
 * warnings.
 */
package com.ibm.esupport.client.tools.config.logging;

import java.util.logging.Logger;

public class ConfigLogger {

	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.client.tools.config"; //$NON-NLS-1$
	public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
}
