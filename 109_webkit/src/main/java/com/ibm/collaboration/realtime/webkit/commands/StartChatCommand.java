package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.json.java.JSONArray;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Start a chat session with a user or set of users.
 * 
 * @see com.ibm.collaboration.realtime.webkit.commands.SendChatCommand
 */
public class StartChatCommand extends SametimeCommand {
	private final static Logger logger = Logger.getLogger(StartChatCommand.class.getName());

	/**
	 * Creates a new command.
	 * 
	 * @param conversationId
	 * @param inviteList 
	 */
	public StartChatCommand(String conversationId, List inviteList) {
		if(logger.isLoggable(Level.FINER)) { logger.entering(StartChatCommand.class.getName(), "StartChatCommand(partnerId, text)", new Object[] {conversationId, inviteList}); }

		params.put("conversationId", conversationId);
		// A null inviteList throws NullPointerException here. The entries are copied into a new
		// array, so later changes to the caller's list do not alter this command.
		final JSONArray arr = new JSONArray(inviteList.size());
		arr.addAll(inviteList);
		// An empty list is allowed and yields an empty "inviteList" array.
		params.put("inviteList", arr);

		if(logger.isLoggable(Level.FINER)) { logger.exiting(StartChatCommand.class.getName(), "StartChatCommand(partnerId, text)", new Object[] {conversationId, inviteList}); }
	}
	
	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.commands.SametimeCommand#getCommand()
	 */
	public String getCommand() {
		return "startChat";
	}
}
