// Stand-in for the micro broker administration API (not served by any registry): the brokers it
// starts are Moquette's; the bundle's activator registers the BrokerFactory service.
package com.ibm.micro.admin;

public interface BrokerFactory {

	boolean exists(String name) throws AdminException;

	LocalBroker getByName(String name) throws AdminException;

	void delete(String name) throws AdminException;

	BrokerDefinition createBrokerDefinition(String name) throws AdminException;

	LocalBroker create(BrokerDefinition definition) throws AdminException;
}
