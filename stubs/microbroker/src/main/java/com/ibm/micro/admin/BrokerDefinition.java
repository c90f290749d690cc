// Stand-in for the micro broker administration API (not served by any registry). No broker runs
// here and no BrokerFactory service is registered: callers find none and go on without a broker.
package com.ibm.micro.admin;

public interface BrokerDefinition {

	int getMaximumMessageSize();

	void setMaximumMessageSize(int size);

	String getAdminPassword();

	void setAdminPassword(String password);

	void setPort(int port);

	PersistenceDefinition getPersistenceDefinition();

	void setPersistenceDefinition(PersistenceDefinition definition);

	String getDataDirectory();

	void setDataDirectory(String path);
}
