package com.ibm.collaboration.realtime.presence.server;

/**
 * One attribute the community server publishes (name and value).
 */
public class ServerAttribute {

	private final String name;
	private final String value;

	public ServerAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value; //$NON-NLS-1$
	}
}
