// Stand-in for the micro broker administration API (not served by any registry): the brokers it
// starts are Moquette's; the bundle's activator registers the BrokerFactory service.
package com.ibm.micro.admin.impl;

import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.PersistenceDefinition;

/** A broker's settings: its name, the port of its MQTT listener and where it keeps its data. */
class Definition implements BrokerDefinition {

	private final String name;

	private int maximumMessageSize;

	private String adminPassword;

	private int port = 1883;

	private PersistenceDefinition persistence;

	private String dataDirectory;

	Definition(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	int getPort() {
		return port;
	}

	public int getMaximumMessageSize() {
		return maximumMessageSize;
	}

	public void setMaximumMessageSize(int size) {
		maximumMessageSize = size;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String password) {
		adminPassword = password;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public PersistenceDefinition getPersistenceDefinition() {
		return persistence;
	}

	public void setPersistenceDefinition(PersistenceDefinition definition) {
		persistence = definition;
	}

	public String getDataDirectory() {
		return dataDirectory;
	}

	public void setDataDirectory(String path) {
		dataDirectory = path;
	}
}
