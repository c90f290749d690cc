package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of the class Command that represent a location request.
 * 
 */
public class LocationCommand extends SametimeCommand {
  private static final Logger logger = Logger.getLogger(LocationCommand.class.getName());
  
    /**
     * Constructs a <code>LocationCommand</code> instance to get the location
     * for the given partner.
     * <p>
     * 
     * @param partnerId of the location requested
     */
    public LocationCommand(String partnerId) {
        super();
        if(logger.isLoggable(Level.FINER)){
            logger.entering(LocationCommand.class.getName(), "LocationCommand(partnerId)", partnerId);    
        }
        // The partner id is stored exactly as given under "partnerId". Null or empty ids are not
        // rejected here.
        params.put("partnerId", partnerId);
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(LocationCommand.class.getName(), "LocationCommand(partnerId)", partnerId);
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand(){
        // The name is a fixed literal; partnerId is its only parameter.
        return "location";
    }
}
