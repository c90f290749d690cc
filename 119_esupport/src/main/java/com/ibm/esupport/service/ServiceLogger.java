package com.ibm.esupport.service;

import java.util.logging.Logger;

public class ServiceLogger {
	/**
	 * Logger.getLogger returns one cached logger per name, so all users share this logger and its
	 * handlers.
	 */
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.service";
	
	/** Logger used to log messages from this Model Client */
	public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
}
