package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of the class Command that represent a chat typing message.
 * 
 */
public class ChatTypingCommand extends SametimeCommand {
  private static final Logger logger = Logger.getLogger(ChatTypingCommand.class.getName());

    /**
     * Constructs a <code>ChatTypingCommand</code> instance.
     * <p>
     * 
     * @param conversationId
     *            the string identifier of the conversation
     * @param isTyping
     *            a boolean representing whether someone is typing or not
     */
    public ChatTypingCommand(String conversationId, Boolean isTyping) {
        super();
        // Logger.entering takes several parameters as an Object array, so both arguments are
        // wrapped in one.
        if(logger.isLoggable(Level.FINER)){
            logger.entering(ChatTypingCommand.class.getName(), "ChatTypingCommand(conversationId, isTyping)", new Object[]{conversationId,isTyping});    
        }
        // Both values are stored exactly as given, with no null check. Because isTyping is a
        // Boolean object, a null value is passed through rather than turned into false.
        params.put("conversationId", conversationId);
        params.put("isTyping", isTyping);
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(ChatTypingCommand.class.getName(), "ChatTypingCommand(conversationId, isTyping)", new Object[]{conversationId,isTyping});
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand(){
        return "chatTyping";
    }
}
