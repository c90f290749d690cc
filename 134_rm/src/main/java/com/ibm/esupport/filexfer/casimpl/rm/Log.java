/*
 * Provides one package logger that the classes here share through Log.logger.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import java.util.logging.Logger;

public class Log
{
			
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.filexfer.casimpl";

	public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);

		
}
