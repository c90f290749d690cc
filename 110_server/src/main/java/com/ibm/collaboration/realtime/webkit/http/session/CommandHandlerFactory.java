package com.ibm.collaboration.realtime.webkit.http.session;

import java.util.Properties;

/**
 * Gives the command handlers of one session by name (for example "chat.commandhandler"),
 * creating each from its class in the table on first use.
 */
public class CommandHandlerFactory extends NamedObjectFactory<CommandHandler> {

	public CommandHandlerFactory(Properties classNames, SametimeSession session) {
		super(classNames, session);
	}

	public CommandHandler getCommandHandler(String name, boolean create)
			throws InvalidCommandException {
		try {
			return get(name, create, CommandHandler.class);
		} catch (ReflectiveOperationException e) {
			throw new InvalidCommandException("No command named " + name, e);
		} catch (ClassCastException e) {
			throw new InvalidCommandException("Not a command handler: " + name, e);
		}
	}

	void bind(CommandHandler handler) {
		handler.setSametimeSession(session);
	}
}
