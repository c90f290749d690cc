// Stand-in for the micro broker administration API (not served by any registry): the brokers it
// starts are Moquette's; the bundle's activator registers the BrokerFactory service.
package com.ibm.micro.admin.impl;

import com.ibm.micro.admin.MQTTTCPListener;
import com.ibm.micro.admin.MQTTTCPListenerDefinition;

/** An MQTT listener of a broker: a TCP port on one network interface ("0.0.0.0": all). */
class TcpListener implements MQTTTCPListener, MQTTTCPListenerDefinition {

	private final Broker broker;

	private final int port;

	private String networkInterface = "0.0.0.0";

	TcpListener(Broker broker, int port) {
		this.broker = broker;
		this.port = port;
	}

	public MQTTTCPListenerDefinition getDefinition() {
		return this;
	}

	public int getPort() {
		return port;
	}

	public String getNetworkInterface() {
		return networkInterface;
	}

	public void setNetworkInterface(String address) {
		networkInterface = address;
	}

	public void stop(boolean immediate) {
		broker.stopListener(this);
	}

	public void remove() {
		broker.removeListener(this);
	}
}
