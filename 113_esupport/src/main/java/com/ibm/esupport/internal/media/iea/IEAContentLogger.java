/*
 * Holds one shared java.util.logging logger for the IEA media code, named by the module constant
 * below.
 */
package com.ibm.esupport.internal.media.iea;

import java.util.logging.Logger;

public class IEAContentLogger {
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.media.iea"; //$NON-NLS-1$

	public static Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
}
