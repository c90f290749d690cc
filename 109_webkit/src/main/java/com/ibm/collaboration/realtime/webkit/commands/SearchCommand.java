/*
 * Builds the search command from a search string, a unique-only flag and an optional result limit,
 * storing them as params for SametimeCommand to wrap under the name "search".
 */
package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchCommand extends SametimeCommand {
	private final static Logger logger = Logger.getLogger(SearchCommand.class.getName());

	/**
	 * Creates a new command.
	 * 
	 * @param searchString
	 * @param uniqueOnly
	 * @param maxResults
	 */
	public SearchCommand(String searchString, Boolean uniqueOnly, Integer maxResults) {
		if(logger.isLoggable(Level.FINER)) { logger.entering(SearchCommand.class.getName(), "SearchCommand(searchString, uniqueOnly)", new Object[]{searchString, uniqueOnly}); }

		params.put("searchString", searchString);

		params.put("uniqueOnly", uniqueOnly);

		// The maxResults key is left out entirely when no limit is given, whereas searchString and
		// uniqueOnly are always put, even if null.
		if (maxResults != null)
			params.put("maxResults", maxResults);

		if(logger.isLoggable(Level.FINER)) { logger.exiting(SearchCommand.class.getName(), "SearchCommand(searchString, uniqueOnly)", new Object[]{searchString, uniqueOnly}); }
	}
	
	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.commands.SametimeCommand#getCommand()
	 */
	public String getCommand() {
		return "search";
	}
}
