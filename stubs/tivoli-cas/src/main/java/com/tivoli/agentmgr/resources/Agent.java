// Stand-in for the agent manager: an agent registered with it.
package com.tivoli.agentmgr.resources;

public class Agent {

	private final String id;
	private final String hostName;
	private final String inetAddress;
	private final int osType;
	private final String osVersion;
	private final AgentOperationalStatus[] status;

	public Agent(String id, String hostName, String inetAddress, int osType, String osVersion, AgentOperationalStatus status) {
		this.id = id;
		this.hostName = hostName;
		this.inetAddress = inetAddress;
		this.osType = osType;
		this.osVersion = osVersion;
		this.status = new AgentOperationalStatus[] { status };
	}

	public String getId() {
		return id;
	}

	public String getHostName() {
		return hostName;
	}

	public String getInetAddress() {
		return inetAddress;
	}

	public int getOsType() {
		return osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public AgentOperationalStatus[] getAgentOperationalStatus() {
		return status;
	}
}
