package com.ibm.esupport.managers.topology;

import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;

/**
 * The connection to the agent manager, which knows the common agents of the topology.
 */
public interface IAgentManagerClient {
	public void setAgentManagerHostName(String host);

	public void setAgentManagerPort(String port);

	public void setAgentManagerUserName(String user);

	public void setAgentManagerPassword(String password);

	public void setAgentManagerFeature(String feature);

	public void setConnectTimeout(String seconds);

	public void setRunInBackground(boolean background);

	public boolean isRunInBackground();

	/**
	 * Registers this machine with the agent manager.
	 * @param force register again even when registered
	 * @return 0 when registered
	 */
	public int register(boolean force) throws ServiceInvocationException;
}
