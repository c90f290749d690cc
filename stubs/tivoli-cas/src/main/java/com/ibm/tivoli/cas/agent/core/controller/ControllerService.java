// Stand-in for the common agent services: the agent's controller, reached through
// AgentClient.getProxy.
package com.ibm.tivoli.cas.agent.core.controller;

public interface ControllerService {

	void restartEndpoint();
}
