// Stand-in for the common agent services: the agent's file service, reached through
// AgentClient.getProxy.
package com.ibm.tivoli.cas.agent.deployer;

public interface FileServiceWsProvider {

	/** @return the agent's answer: the directory made, after a prefix the caller strips */
	String createSubagentDirectory(String directory);

	boolean deleteSubagentDirectory(String directory);
}
