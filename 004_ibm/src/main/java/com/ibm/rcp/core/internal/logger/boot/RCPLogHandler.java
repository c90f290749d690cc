/*
 * A file handler for the error log whose no-argument constructor takes path, size limit,
 * generation count, append mode and formatter from LoggerConfig; the formatters here test for this
 * type to choose the error-log header.
 */
package com.ibm.rcp.core.internal.logger.boot;

import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.FileHandler;

public class RCPLogHandler extends FileHandler {
	private static final PrintStream ERR = LoggerConfig.ERR; //error out or the log to instead
	
	public RCPLogHandler() throws IOException, SecurityException {
		super(LoggerConfig.getLogFilePath(), LoggerConfig.getLogSize(), LoggerConfig.getLogGenerations(), LoggerConfig.getLogAppend());
		setFormatter(LoggerConfig.getLogFileFormatter());
		// Reached only after the file opened, so an IOException from the super call leaves the
		// property unset.
		System.setProperty("system.log.file", LoggerConfig.generateValidPath(LoggerConfig.getLogFilePath()));
		if(LoggerConfig.DEBUG){			
			ERR.println("DEBUG: Setting up RCPLogHandler"); //$NON-NLS-1$
			ERR.println("DEBUG: Level = " + getLevel()); //$NON-NLS-1$
			ERR.println("DEBUG: Formatter =" + getFormatter()); //$NON-NLS-1$
		}
	}
	
	/**
	 * These delegate straight to FileHandler: no LoggerConfig formatter, no property and no debug
	 * output.
	 */
	public RCPLogHandler(String pattern) throws IOException, SecurityException{
		super(pattern);
	}
	public RCPLogHandler(String pattern, boolean append) throws IOException, SecurityException{
		super(pattern,append);
	}
	public RCPLogHandler(String pattern, int limit, int count) throws IOException, SecurityException{
		super(pattern,limit,count);
	}
	public RCPLogHandler(String pattern, int limit, int count, boolean append) throws IOException, SecurityException{
		super(pattern,limit,count,append);
	}

}
