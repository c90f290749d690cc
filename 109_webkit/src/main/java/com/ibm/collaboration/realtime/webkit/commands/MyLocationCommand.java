package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.collaboration.realtime.webkit.people.LocationInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * Command that sets the location for the current user.
 */
public class MyLocationCommand extends SametimeCommand {
	private final static Logger logger = Logger.getLogger(MyLocationCommand.class.getName());

	
	/**
	 * Creates a new command.
	 * 
	 * @param locationInfo
	 *            the location to set
	 */
	public MyLocationCommand(LocationInfo locationInfo) {
		if(logger.isLoggable(Level.FINER)) { logger.entering(MyLocationCommand.class.getName(), "MyLocationCommand(locationInfo)", locationInfo); }

		// params already exists here, because the SametimeCommand constructor runs before this
		// body. The LocationInfo reference is stored as given, without conversion.
		params.put("locationInfo", locationInfo);

		if(logger.isLoggable(Level.FINER)) { logger.exiting(MyLocationCommand.class.getName(), "MyLocationCommand(locationInfo)", locationInfo); }
	}
	
	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.commands.SametimeCommand#getCommand()
	 */
	public String getCommand() {
		// Sent as the "name" value next to the "locationInfo" parameter.
		return "myLocation";
	}
}
