// Stand-in for the common agent services: written from its callers.
package com.ibm.tivoli.cas.client.service;

import com.tivoli.agentmgr.resources.Agent;

public class QueryResult {

	private final Agent[] agents;

	QueryResult(Agent[] agents) {
		this.agents = agents;
	}

	public Agent[] getAgents() {
		return agents;
	}
}
