// Stand-in for the micro broker administration API (not served by any registry): the brokers it
// starts are Moquette's; the bundle's activator registers the BrokerFactory service.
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
