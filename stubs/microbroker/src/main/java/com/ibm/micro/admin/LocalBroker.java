// Stand-in for the micro broker administration API (not served by any registry): the brokers it
// starts are Moquette's; the bundle's activator registers the BrokerFactory service.
package com.ibm.micro.admin;

public interface LocalBroker {

	boolean isRunning() throws AdminException;

	void start() throws AdminException;

	void stop(boolean immediate) throws AdminException;

	BrokerDefinition getDefinition() throws AdminException;

	Communications getCommunications() throws AdminException;
}
