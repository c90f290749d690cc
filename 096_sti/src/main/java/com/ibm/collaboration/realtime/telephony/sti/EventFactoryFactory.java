package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.event.STIEventFactory;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.STIEventFactoryImpl;

import java.util.Properties;

/**
 * Gives the client the factory of events read from the wire, initialised with the config.
 */
public class EventFactoryFactory {

	public static STIEventFactory getEventFactory(Properties config) {
		STIEventFactory factory = new STIEventFactoryImpl();
		factory.init(config);
		return factory;
	}
}
