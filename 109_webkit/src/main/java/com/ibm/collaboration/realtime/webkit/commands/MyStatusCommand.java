/*
 * Builds the myStatus command, storing a status value and its text under the params keys "status"
 * and "statusText" for SametimeCommand to wrap with the command name when serialized.
 */
package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MyStatusCommand extends SametimeCommand {
	private final static Logger logger = Logger.getLogger(MyStatusCommand.class.getName());
	
	
	/**
	 * Creates a new command.
	 * 
	 * @param newStatus
	 * @param statusText
	 */
	public MyStatusCommand(Integer newStatus, String statusText) {
		if(logger.isLoggable(Level.FINER)) { logger.entering(MyStatusCommand.class.getName(), "MyStatusCommand(newStatus, statusDescription)", new Object[]{newStatus, statusText}); }

		// params already exists here because the superclass constructor creates it before this
		// body runs.
		params.put("status", newStatus);
		params.put("statusText", statusText);

		if(logger.isLoggable(Level.FINER)) { logger.exiting(MyStatusCommand.class.getName(), "MyStatusCommand(newStatus, statusDescription)", new Object[]{newStatus, statusText}); }
	}
	
	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.commands.SametimeCommand#getCommand()
	 */
	public String getCommand() {
		return "myStatus";
	}
}
