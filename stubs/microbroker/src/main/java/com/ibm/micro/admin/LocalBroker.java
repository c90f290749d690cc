// Stand-in for the micro broker administration API (not served by any registry). No broker runs
// here and no BrokerFactory service is registered: callers find none and go on without a broker.
package com.ibm.micro.admin;

public interface LocalBroker {

	boolean isRunning() throws AdminException;

	void start() throws AdminException;

	void stop(boolean immediate) throws AdminException;

	BrokerDefinition getDefinition() throws AdminException;

	Communications getCommunications() throws AdminException;
}
