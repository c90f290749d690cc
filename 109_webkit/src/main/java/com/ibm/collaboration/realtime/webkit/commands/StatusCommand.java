/*
 * Builds a command named "status" whose one parameter, under the "partnerId" key of the params map
 * inherited from SametimeCommand, is the partner ID given to the constructor.
 */
package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusCommand extends SametimeCommand  {
    
    private static final Logger logger = Logger.getLogger(StatusCommand.class.getName());


    public StatusCommand(String partnerId) {
        if (logger.isLoggable(Level.FINER)){
            logger.entering(StatusCommand.class.getName(),"StatusCommand(partnerId)", partnerId);
        }
        // Stored as given; no null or format check is made here.
        params.put("partnerId", partnerId);
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(StatusCommand.class.getName(),"StatusCommand(partnerId)", partnerId);
        }
    }

        /**
         * @see SametimeCommand#getCommand()
         */
        public String getCommand() {
            // Fixed command name, paired with the partnerId parameter set in the constructor.
            return "status";
        }
}
