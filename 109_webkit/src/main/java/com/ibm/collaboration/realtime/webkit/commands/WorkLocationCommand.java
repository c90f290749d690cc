/*
 * Builds a command named "workLocation" that carries one parameter: the location code given to the
 * constructor, kept under the "locationCode" key of the params map inherited from SametimeCommand.
 */
package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkLocationCommand extends SametimeCommand {
    private static final Logger logger = Logger.getLogger(WorkLocationCommand.class.getName());

    /**
     * Constructor
     * @param locationCode the work location code sent with the command
     */
    public WorkLocationCommand(String locationCode) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(WorkLocationCommand.class.getName(),
                "WorkLocationCommand(locationCode)", locationCode);
        }

        // The code is stored without validation, so any string, including null, is passed on as
        // is.
        params.put("locationCode", locationCode);

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(WorkLocationCommand.class.getName(),
                "WorkLocationCommand(locationCode)", locationCode);
        }
    }

    /**
     * @see SametimeCommand#getCommand()
     */
    public String getCommand() {
        // Fixed command name, paired with the locationCode parameter set in the constructor.
        return "workLocation";
    }
}
