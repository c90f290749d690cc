// Stand-in for the micro broker administration API (not served by any registry). No broker runs
// here and no BrokerFactory service is registered: callers find none and go on without a broker.
package com.ibm.micro.admin;

public interface BrokerFactory {

	boolean exists(String name) throws AdminException;

	LocalBroker getByName(String name) throws AdminException;

	void delete(String name) throws AdminException;

	BrokerDefinition createBrokerDefinition(String name) throws AdminException;

	LocalBroker create(BrokerDefinition definition) throws AdminException;
}
