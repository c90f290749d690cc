// Stand-in for the micro broker administration API (not served by any registry): the brokers it
// starts are Moquette's; the bundle's activator registers the BrokerFactory service.
package com.ibm.micro.admin.impl;

import com.ibm.micro.admin.AdminException;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.Communications;
import com.ibm.micro.admin.Listener;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.MQTTTCPListenerDefinition;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A broker of this process: a Moquette server listening where its MQTT listener says. Moquette
 * serves one TCP port, that of the first listener; a broker starts with one on its definition's
 * port and every interface.
 */
class Broker implements LocalBroker, Communications {

	private final BrokerDefinition definition;

	private final List listeners = new ArrayList();

	private boolean running;

	private Server server;

	Broker(BrokerDefinition definition) {
		this.definition = definition;
		listeners.add(new TcpListener(this, ((Definition) definition).getPort()));
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void start() throws AdminException {
		if (!running) {
			serve();
			running = true;
		}
	}

	public synchronized void stop(boolean immediate) {
		running = false;
		stopServer();
	}

	public BrokerDefinition getDefinition() {
		return definition;
	}

	public Communications getCommunications() {
		return this;
	}

	public synchronized Listener[] getListeners() {
		return (Listener[]) listeners.toArray(new Listener[listeners.size()]);
	}

	public MQTTTCPListenerDefinition createMQTTTCPListenerDefinition(int port) {
		return new TcpListener(this, port);
	}

	public synchronized void addTCPListener(MQTTTCPListenerDefinition listenerDefinition) throws AdminException {
		listeners.add(listenerDefinition);
		if (running && server == null) {
			serve();
		}
	}

	synchronized void stopListener(TcpListener listener) {
		if (!listeners.isEmpty() && listeners.get(0) == listener) {
			stopServer();
		}
	}

	synchronized void removeListener(TcpListener listener) {
		stopListener(listener);
		listeners.remove(listener);
	}

	private void serve() throws AdminException {
		if (listeners.isEmpty()) {
			return;
		}
		TcpListener listener = (TcpListener) listeners.get(0);
		Properties config = new Properties();
		config.setProperty(BrokerConstants.HOST_PROPERTY_NAME, listener.getNetworkInterface());
		config.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(listener.getPort()));
		config.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
		config.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
		config.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
		String dataDirectory = definition.getDataDirectory();
		boolean persistent = definition.getPersistenceDefinition() != null && dataDirectory != null;
		config.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, String.valueOf(persistent));
		if (persistent) {
			new File(dataDirectory).mkdirs();
			config.setProperty(BrokerConstants.DATA_PATH_PROPERTY_NAME, dataDirectory);
		}
		Server started = new Server();
		try {
			started.startServer(new MemoryConfig(config));
		} catch (Exception e) {
			started.stopServer();
			AdminException failure = new AdminException("Broker on port " + listener.getPort() + ": " + e.getMessage());
			failure.initCause(e);
			throw failure;
		}
		server = started;
	}

	private void stopServer() {
		if (server != null) {
			server.stopServer();
			server = null;
		}
	}
}
