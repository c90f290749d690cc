package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Send a chat message to the user represented by the conv. Id.
 * 
 * @see StartChatCommand
 */
public class SendChatCommand extends SametimeCommand {
	/**
	 * Class is used with a conversation opened by StartChatCommand.
	 */
	private final static Logger logger = Logger.getLogger(SendChatCommand.class.getName());

	
	/**
	 * Creates a new command.
	 * 
	 * @param conversationId
	 * @param text
	 */
	public SendChatCommand(String conversationId, String text) {
		if(logger.isLoggable(Level.FINER)) { logger.entering(SendChatCommand.class.getName(), "SendChatCommand(conversationId, text)", new Object[] {conversationId, text}); }

		// Both keys are always written, even when null. The id must match the one given to
		// StartChatCommand for the same conversation.
		params.put("conversationId", conversationId);
		params.put("text", text);

		if(logger.isLoggable(Level.FINER)) { logger.exiting(SendChatCommand.class.getName(), "SendChatCommand(conversationId, text)", new Object[] {conversationId, text}); }
	}
	
	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.commands.SametimeCommand#getCommand()
	 */
	public String getCommand() {
		return "sendChat";
	}
}
