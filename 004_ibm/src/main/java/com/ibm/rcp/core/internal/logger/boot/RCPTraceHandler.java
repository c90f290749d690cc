/*
 * The trace-log counterpart of the error-log handler: the no-argument constructor takes path, size
 * limit, generation count, append mode and formatter from LoggerConfig's trace settings, and the
 * formatters test for this type to choose the trace header.
 */
package com.ibm.rcp.core.internal.logger.boot;

import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.FileHandler;

public class RCPTraceHandler extends FileHandler {
	private static final PrintStream ERR = LoggerConfig.ERR; //error out or the log to instead
	
	public RCPTraceHandler() throws IOException, SecurityException {
		super(LoggerConfig.getTraceFilePath(), LoggerConfig.getTraceSize(), LoggerConfig.getTraceGenerations(), LoggerConfig.getTraceAppend());
		setFormatter(LoggerConfig.getTraceFileFormatter());
		// Reached only after the trace file opened, so a failing super call leaves the property
		// unset.
		System.setProperty("system.trace.file", LoggerConfig.generateValidPath(LoggerConfig.getTraceFilePath()));
		if(LoggerConfig.DEBUG){
			ERR.println("DEBUG: Setting up TraceHandler"); //$NON-NLS-1$
			ERR.println("DEBUG: Level = " + getLevel()); //$NON-NLS-1$
			ERR.println("DEBUG: Formatter =" + getFormatter()); //$NON-NLS-1$
		}
	}
	
	/**
	 * These delegate straight to FileHandler: no trace formatter, no property and no debug output.
	 */
	public RCPTraceHandler(String pattern) throws IOException, SecurityException{
		super(pattern);
	}
	public RCPTraceHandler(String pattern, boolean append) throws IOException, SecurityException{
		super(pattern,append);
	}
	public RCPTraceHandler(String pattern, int limit, int count) throws IOException, SecurityException{
		super(pattern,limit,count);
	}
	public RCPTraceHandler(String pattern, int limit, int count, boolean append) throws IOException, SecurityException{
		super(pattern,limit,count,append);
	}

}
