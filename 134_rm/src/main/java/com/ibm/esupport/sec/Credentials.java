package com.ibm.esupport.sec;

import java.util.Properties;

/**
 * A user name and password for a service on a host (for example "Operating System" on an agent's
 * machine).
 */
public class Credentials {
	private final String serviceName;
	private final String hostName;
	private final String instance;
	private final Properties properties;
	private final String userName;
	private final char[] password;
	private final boolean persistent;

	public Credentials(String serviceName, String hostName, String instance, Properties properties, String userName,
			char[] password, boolean persistent) {
		this.serviceName = serviceName;
		this.hostName = hostName;
		this.instance = instance;
		this.properties = properties == null ? new Properties() : properties;
		this.userName = userName;
		this.password = password;
		this.persistent = persistent;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getHostName() {
		return hostName;
	}

	public String getInstance() {
		return instance;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getUserName() {
		return userName;
	}

	public char[] getPassword() {
		return password;
	}

	/** @return true when the credentials are kept for later requests */
	public boolean isPersistent() {
		return persistent;
	}
}
