/*
 * Builds the resolve command, placing the name to look up under the params key "name"; once
 * wrapped by SametimeCommand it reads as {"name":"resolve","params":{"name":<name>}}.
 */
package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Resolve the supplied name.<br><br>
 */
public class ResolveCommand extends SametimeCommand {
	private final static Logger logger = Logger.getLogger(ResolveCommand.class.getName());

	
	/**
	 * Creates a new command.
	 * 
	 * @param name
	 */
	public ResolveCommand(String name) {
		super();

		if(logger.isLoggable(Level.FINER)) { logger.entering(ResolveCommand.class.getName(), "ResolveCommand(name)", name); }

		// This inner "name" holds the value being looked up, distinct from the outer "name" key
		// that holds the command name.
		params.put("name", name);

		if(logger.isLoggable(Level.FINER)) { logger.exiting(ResolveCommand.class.getName(), "ResolveCommand(name)", name); }
	}
	
	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.commands.SametimeCommand#getCommand()
	 */
	public String getCommand() {
		return "resolve";
	}
}
