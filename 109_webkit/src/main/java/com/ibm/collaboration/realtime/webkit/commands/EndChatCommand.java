package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of the class Command that represent an end chat message to server.
 * 
 */
public class EndChatCommand extends SametimeCommand {
  private static final Logger logger = Logger.getLogger(EndChatCommand.class.getName());

    /**
     * Constructs a <code>EndChatCommand</code> instance.
     * <p>
     * 
     * @param conversationId
     *            the string identifier of the conversation
     */
    public EndChatCommand(String conversationId) {
        super();
        if(logger.isLoggable(Level.FINER)){
            logger.entering(EndChatCommand.class.getName(), "EndChatCommand(conversationId)", conversationId);
        }
        // The key is "conversationId", the same key JoinChatCommand and ChatTypingCommand use. The
        // id given here must be spelled exactly as it was when the chat was joined.
        params.put("conversationId", conversationId);
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(EndChatCommand.class.getName(), "EndChatCommand(conversationId)", conversationId);
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand(){
        // No other parameter is sent; the conversation id alone says which chat ends.
        return "endChat";
    }
}
