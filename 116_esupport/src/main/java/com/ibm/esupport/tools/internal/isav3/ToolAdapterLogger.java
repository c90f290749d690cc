package com.ibm.esupport.tools.internal.isav3;

import java.util.logging.Logger;

/**
 * Holds the logger for all classes in this package
 *
 */
public class ToolAdapterLogger {
	
	/**
	 * Named after the package, so logging configuration for that name applies to every class in
	 * it.
	 */
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.tools.internal.isav3" ; //$NON-NLS-1$

	/** The package default logger */
	public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
}
