package com.ibm.esupport.igaa.ui;

import java.util.logging.Logger;

/**
 * 
 * <br/> This class has a Logger Instance so that the bundle
 * has a central logger to use 
 *
 * 
 */
public class LoggerUI {

	/**
	 * Default name of the module used to generate the log
	 */
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.igaa.ui";

	
	/**
	 * Logger instance for this bundle
	 */
	public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME); 
	
}
