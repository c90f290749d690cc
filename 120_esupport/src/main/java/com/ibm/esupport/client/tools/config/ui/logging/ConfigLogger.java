/*
 * Shares one named JDK logger for the tool-configuration UI package.
 */
package com.ibm.esupport.client.tools.config.ui.logging;

import java.util.logging.Logger;

public class ConfigLogger {
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.client.tools.config.ui";
	public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
}
