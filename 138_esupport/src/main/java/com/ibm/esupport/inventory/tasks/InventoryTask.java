package com.ibm.esupport.inventory.tasks;

import java.util.UUID;

/**
 * The agent an inventory is collected from. Each task has its own UUID, so that the scans of one
 * task run one after another.
 */
public class InventoryTask {

	private final String uuid = UUID.randomUUID().toString();
	private String hostname;
	private String ipAddress;
	private int port;

	public String getUuid() {
		return uuid;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
