// Stand-in for the common agent services: the agent's bundle administration, reached through
// AgentClient.getProxy.
package com.ibm.tivoli.cas.agent.deployer;

public interface BundleAdminWsProvider {

	BundleInfo[] getBundles();
}
