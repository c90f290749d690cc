// Stand-in for the micro broker administration API (not served by any registry): the brokers it
// starts are Moquette's; the bundle's activator registers the BrokerFactory service.
package com.ibm.micro.admin;

public interface Communications {

	Listener[] getListeners() throws AdminException;

	MQTTTCPListenerDefinition createMQTTTCPListenerDefinition(int port) throws AdminException;

	void addTCPListener(MQTTTCPListenerDefinition definition) throws AdminException;
}
