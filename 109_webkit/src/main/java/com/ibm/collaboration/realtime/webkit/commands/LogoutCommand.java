/*
 * Defines the logout command, which carries no parameters: the inherited constructor leaves params
 * as an empty JSON object, so its JSON form is just the name "logout" with empty params.
 */
package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogoutCommand extends SametimeCommand {
	private final static Logger logger = Logger.getLogger(LogoutCommand.class.getName());

	
	/**
	 * Creates a new command.
	 */
	public LogoutCommand() {
		if(logger.isLoggable(Level.FINER)) { logger.entering(LogoutCommand.class.getName(), "LogoutCommand()"); }

		if(logger.isLoggable(Level.FINER)) { logger.exiting(LogoutCommand.class.getName(), "LogoutCommand()"); }
	}
	
	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.commands.SametimeCommand#getCommand()
	 */
	public String getCommand() {
		return "logout";
	}

	

}
