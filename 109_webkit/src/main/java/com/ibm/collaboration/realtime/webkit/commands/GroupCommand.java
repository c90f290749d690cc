package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of the class Command that represent a group information request.
 * 
 */
public class GroupCommand extends SametimeCommand {
  private static final Logger logger = Logger.getLogger(GroupCommand.class.getName());
    
    /**
     * Constructs a <code>GroupCommand</code> instance.
     * <p>
     * 
     * @param groupId
     *            the string group identifier
     */
    public GroupCommand(String groupId) {
        super();
        if(logger.isLoggable(Level.FINER)){
            logger.entering(GroupCommand.class.getName(), "GroupCommand(groupId)", groupId);    
        }
        // The group id is stored exactly as given under "groupId". Null or empty values are not
        // checked here.
        params.put("groupId", groupId);
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(GroupCommand.class.getName(), "GroupCommand(groupId)", groupId);
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand(){
        // The command name is a fixed literal; groupId is its only parameter.
        return "group";
    }
}
