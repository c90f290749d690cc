package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of the class Command that represent a request for the information
 * from the provided Id.
 * 
 */
public class DirectoryInfoCommand extends SametimeCommand {
  private static final Logger logger = Logger.getLogger(DirectoryInfoCommand.class.getName());

    /**
     * Constructs a <code>DirectoryInfoCommand</code> instance.
     * <p>
     * 
     * @param id
     *            the string identifier of the id
     */
    public DirectoryInfoCommand(String id) {
        super();
        if(logger.isLoggable(Level.FINER)){
            logger.entering(DirectoryInfoCommand.class.getName(), "DirectoryInfoCommand(id)", id);    
        }
        // The value is stored under the plain key "id" exactly as given. A null or empty id is not
        // rejected here.
        params.put("id", id);
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(DirectoryInfoCommand.class.getName(), "DirectoryInfoCommand(id)", id);
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand(){
        // This name selects the directory lookup; id is its only parameter.
        return "directoryInfo";
    }
}
