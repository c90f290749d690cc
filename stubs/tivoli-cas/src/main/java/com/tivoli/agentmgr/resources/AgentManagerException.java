// Stand-in for the agent manager: written from its callers.
package com.tivoli.agentmgr.resources;

public class AgentManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public AgentManagerException(String message) {
		super(message);
	}
}
