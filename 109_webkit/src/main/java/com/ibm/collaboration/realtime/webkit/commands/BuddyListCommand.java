package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of the class Command that represent a request for the Buddy List
 * from Sametime server.
 * 
 */
public class BuddyListCommand extends SametimeCommand {
  private static final Logger logger = Logger.getLogger(BuddyListCommand.class.getName());
    
    /**
     * Constructs a <code>BuddyListCommand</code> instance.
     */
    public BuddyListCommand() {
        // The request carries no parameters and nothing is put into params, so only the command
        // name identifies it.
        super();
        if(logger.isLoggable(Level.FINER)){
            logger.entering(BuddyListCommand.class.getName(), "BuddyListCommand()");    
        }
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(BuddyListCommand.class.getName(), "BuddyListCommand()");
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand(){
        // The name is all lower case, unlike the camel-case names the other commands return.
        return "buddylist";
    }
}
