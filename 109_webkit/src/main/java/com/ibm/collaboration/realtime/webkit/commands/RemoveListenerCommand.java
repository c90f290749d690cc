/*
 * Defines the removeListener command, whose content comes from a JSON array, given either already
 * parsed or as text. Both constructors hand the input straight to ListenerCommand, which may
 * reject it by throwing, and this class only adds trace logging and the command name.
 */
package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.json.java.JSONArray;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoveListenerCommand extends ListenerCommand {
	private final static Logger logger = Logger.getLogger(RemoveListenerCommand.class.getName());

	
	/**
	 * Creates a new object.
	 * 
	 * @param array
	 * @throws MalformedJSONMessageException
	 */
	public RemoveListenerCommand(JSONArray array) throws MalformedJSONMessageException {
		// Java requires the superclass call first, so if handling the array fails, the entering
		// trace below is never written.
		super(array);

		if(logger.isLoggable(Level.FINER)) { logger.entering(RemoveListenerCommand.class.getName(), "RemoveListenerCommand(array)", array); }

		
		if(logger.isLoggable(Level.FINER)) { logger.exiting(RemoveListenerCommand.class.getName(), "RemoveListenerCommand(array)", array); }
	}

	
	
	
	/**
	 * Creates a new object from the passed JSON.
	 * 
	 * @param arrayString
	 * @throws IOException
	 * @throws MalformedJSONMessageException
	 */
	public RemoveListenerCommand(String arrayString) throws IOException, MalformedJSONMessageException {
		// Same order as the array form: the text is handed on before any logging.
		super(arrayString);

		if(logger.isLoggable(Level.FINER)) { logger.entering(RemoveListenerCommand.class.getName(), "RemoveListenerCommand(arrayString)", arrayString); }

		
		if(logger.isLoggable(Level.FINER)) { logger.exiting(RemoveListenerCommand.class.getName(), "RemoveListenerCommand(arrayString)", arrayString); }
	}

	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.commands.SametimeCommand#getCommand()
	 */
	public String getCommand() {
		return "removeListener";
	}

	

}
