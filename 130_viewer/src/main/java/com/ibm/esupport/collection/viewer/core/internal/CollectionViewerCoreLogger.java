package com.ibm.esupport.collection.viewer.core.internal;

import java.util.logging.Logger;

/**
 * Shares one java.util.logging logger, named after this module, across the core classes.
 */
public class CollectionViewerCoreLogger {

	/**
	 * Name of the logger for messages from this module.
	 */
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.collection.viewer.core";

	/**
	 * Default logger.
	 */
	public static Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);

}
