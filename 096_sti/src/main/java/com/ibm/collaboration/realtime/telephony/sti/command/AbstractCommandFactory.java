package com.ibm.collaboration.realtime.telephony.sti.command;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes commands by type from the classes registered with addClass. Each class needs a public
 * no-argument constructor; its type is read from a first instance.
 */
public abstract class AbstractCommandFactory implements STICommandFactory {

	private static final Logger logger = Logger.getLogger(AbstractCommandFactory.class.getName());

	private final Map _classes = new HashMap();

	protected void addClass(Class commandClass) {
		STICommand command = (STICommand) newInstance(commandClass);
		if (command != null) {
			_classes.put(command.getType(), commandClass);
		}
	}

	public STICommandInternal createCommand(String type) {
		Class commandClass = (Class) _classes.get(type);
		if (commandClass == null) {
			logger.warning("Unknown command type " + type);
			return null;
		}
		return (STICommandInternal) newInstance(commandClass);
	}

	private static Object newInstance(Class c) {
		try {
			return c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Cannot create " + c.getName(), e);
			return null;
		}
	}
}
