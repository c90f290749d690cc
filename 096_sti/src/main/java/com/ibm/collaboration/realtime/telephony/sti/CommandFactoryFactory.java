package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.STICommandFactory;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.STIRemoteCommandFactory;

import java.util.Properties;

/**
 * Gives the client the factory of commands sent over the wire, initialised with the config.
 */
public class CommandFactoryFactory {

	public static STICommandFactory getCommandFactory(Properties config) {
		STICommandFactory factory = new STIRemoteCommandFactory();
		factory.init(config);
		return factory;
	}
}
