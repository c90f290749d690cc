package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of the class Command that represent putting a user in chat mode.
 * 
 */
public class JoinChatCommand extends SametimeCommand {
  private static final Logger logger = Logger.getLogger(JoinChatCommand.class.getName());

    /**
     * Constructs a <code>JoinChatCommand</code> instance.
     * <p>
     * 
     * @param conversationId
     *            the string identifier of the conversation
     */
    public JoinChatCommand(String conversationId) {
        super();
        if(logger.isLoggable(Level.FINER)){
            logger.entering(JoinChatCommand.class.getName(), "JoinChatCommand(conversationId)", conversationId);    
        }
        // The id is stored under "conversationId" without checks. EndChatCommand and
        // ChatTypingCommand must later name the chat with this same id.
        params.put("conversationId", conversationId);
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(JoinChatCommand.class.getName(), "JoinChatCommand(conversationId)", conversationId);
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand(){
        // The name is a fixed literal; no parameter changes it.
        return "joinChat";
    }
}
