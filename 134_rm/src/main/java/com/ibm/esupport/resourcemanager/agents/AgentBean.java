package com.ibm.esupport.resourcemanager.agents;

/**
 * A common agent as the agent manager describes it.
 */
public class AgentBean {

	private final String agentGUID;
	private final String hostName;
	private final String ipAddress;
	private final int contactPort;
	private final String agentType;
	private final int osType;
	private final String osVersion;
	private final int osArchitecture;
	private final String locale;
	private final int agentStatus;

	public AgentBean(String agentGUID, String hostName, String ipAddress, int contactPort, String agentType, int osType,
			String osVersion, int osArchitecture, String locale, int agentStatus) {
		this.agentGUID = agentGUID;
		this.hostName = hostName;
		this.ipAddress = ipAddress;
		this.contactPort = contactPort;
		this.agentType = agentType;
		this.osType = osType;
		this.osVersion = osVersion;
		this.osArchitecture = osArchitecture;
		this.locale = locale;
		this.agentStatus = agentStatus;
	}

	public String getAgentGUID() {
		return agentGUID;
	}

	public String getHostName() {
		return hostName;
	}

	public String getIpAdddress() {
		return ipAddress;
	}

	public int getContactPort() {
		return contactPort;
	}

	public String getAgentType() {
		return agentType;
	}

	/** The operating system as its CIM OSType code. */
	public int getOsType() {
		return osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public int getOsArchitecture() {
		return osArchitecture;
	}

	public String getLocale() {
		return locale;
	}

	/** The agent manager's status code of the agent (5: active). */
	public int getAgentStatus() {
		return agentStatus;
	}

	/** The label shown for the agent: its host name and port. */
	public String getAgentLabel() {
		return hostName + ":" + contactPort; //$NON-NLS-1$
	}

	public String getAgentDescription() {
		return getAgentLabel() + " (" + agentGUID + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
