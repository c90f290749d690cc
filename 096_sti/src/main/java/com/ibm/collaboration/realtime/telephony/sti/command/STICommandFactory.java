package com.ibm.collaboration.realtime.telephony.sti.command;

import java.util.Properties;

public interface STICommandFactory {

	void init(Properties properties);

	void term();

	/**
	 * A new command of the type, or null when the type is not known to this factory.
	 */
	STICommandInternal createCommand(String type);
}
