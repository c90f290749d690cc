/*
 * Provides the shared shape of every command: subclasses fill the params object in their
 * constructors and supply a name through getCommand, and getJSONObject wraps the two into one
 * object with the keys "name" and "params".
 */
package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Base class for all commands.
 * 
 */
public abstract class SametimeCommand implements JSONIsable {
	private final static Logger logger = Logger.getLogger(SametimeCommand.class.getName());

	
	/**
	 * The parameters passed to the command.
	 */
	protected JSONObject params;
	

	public SametimeCommand() {
		super();

		if(logger.isLoggable(Level.FINER)) { logger.entering(SametimeCommand.class.getName(), "SametimeCommand()"); }

		// Created here so that each subclass constructor, which runs after this one, can put into
		// params without a null check.
		params = new JSONObject();
		
		if(logger.isLoggable(Level.FINER)) { logger.exiting(SametimeCommand.class.getName(), "SametimeCommand()"); }
	}
	
	

	/**
	 * @return The command name.
	 */
	public abstract String getCommand();


	/**
	 * {@inheritDoc}
	 * @see com.ibm.collaboration.realtime.webkit.JSONIsable#getJSONObject()
	 */
	public JSONObject getJSONObject() {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("name", getCommand());
		// The live params object is nested, not a copy, so later changes to params show up in
		// objects already returned.
		jsonObject.put("params", getParams());

		if(logger.isLoggable(Level.FINEST)) {
			try {
				logger.finest("JSONObject = " + jsonObject.serialize());
			} catch (IOException e) {
				if(logger.isLoggable(Level.SEVERE)) { logger.log(Level.SEVERE, "Error serializing object", e); }
			}
		}
		
		return jsonObject;
	}


	/**
	 * @return Parameters passed to the command.
	 */
	public JSONObject getParams() {
		return params;
	}
	
}
