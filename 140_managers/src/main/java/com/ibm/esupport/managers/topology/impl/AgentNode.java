/*
 * Holds a machine's name, address and operating system and the agents created on it, and serves as
 * its own platform. Identity rests on the address alone, so renaming a node through setDisplayName
 * changes neither equals nor hashCode.
 */
package com.ibm.esupport.managers.topology.impl;

import com.ibm.esupport.managers.artifact.topology.IPlatform;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A machine of the topology. Equal when it has the same address.
 */
public class AgentNode implements IAgentNode, IPlatform {
	private String name;
	private final String ipAddress;
	private final String operatingSystem;
	/**
	 * Filled only through addAgent, which the Agent constructor calls; getAgents returns this same
	 * list, not a copy.
	 */
	private final List<IAgent> agents = new ArrayList<IAgent>();

	public AgentNode(String name, String ipAddress, String operatingSystem) {
		this.name = name;
		this.ipAddress = ipAddress;
		this.operatingSystem = operatingSystem;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public void setDisplayName(String name) {
		this.name = name;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public List getAgents() {
		return agents;
	}

	void addAgent(IAgent agent) {
		agents.add(agent);
	}

	public IPlatform getPlatform() {
		return this;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public boolean equals(Object o) {
		// Name and operating system are ignored, so two nodes built for the same address are equal
		// even with different names.
		return o instanceof AgentNode && ((AgentNode) o).ipAddress.equals(ipAddress);
	}

	public int hashCode() {
		return ipAddress.hashCode();
	}

	public String toString() {
		return name;
	}
}
