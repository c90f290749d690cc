// Stand-in for the common agent services client: written from its callers.
package com.ibm.tivoli.cas.client.agent;

import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.config.ConfigurationException;

import java.io.File;

public class AgentClientFactory {

	private AgentClientFactory() {
	}

	/**
	 * @param endpointPropertiesFile the client's endpoint configuration; it must exist
	 */
	public static AgentClient getAgentClient(String endpointPropertiesFile, String host, int port)
			throws ConfigurationException, RepositoryException {
		if (endpointPropertiesFile == null || !new File(endpointPropertiesFile).isFile()) {
			throw new ConfigurationException("Endpoint properties not found: " + endpointPropertiesFile); //$NON-NLS-1$
		}
		return new AgentClient(host, port);
	}
}
