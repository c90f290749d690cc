// Stand-in for the agent manager's query service: answers from the agents the agent manager
// client reads at each query.
package com.ibm.tivoli.cas.client.service;

import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.manager.query.agent.client.CompositeCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.QueryDetailLevel;
import com.tivoli.agentmgr.resources.Agent;
import com.tivoli.agentmgr.resources.AgentManagerException;

import java.util.ArrayList;
import java.util.List;

public class CommonAgentQueryServiceClient {

	private final AMClient amClient;

	public CommonAgentQueryServiceClient(AMClient amClient) {
		this.amClient = amClient;
	}

	/**
	 * @param maxResults at most this many agents, or all when negative
	 * @param sortBy not used by the stand-in
	 */
	public QueryResult queryAgents(CompositeCriterion criterion, QueryDetailLevel[] detail, int maxResults, String sortBy)
			throws AgentManagerException {
		Agent[] agents;
		try {
			agents = amClient.readAgents();
		} catch (CommunicationException e) {
			throw new AgentManagerException(e.getMessage());
		}
		List<Agent> found = new ArrayList<Agent>();
		for (int i = 0; i < agents.length && (maxResults < 0 || found.size() < maxResults); i++) {
			if (criterion.matches(agents[i])) {
				found.add(agents[i]);
			}
		}
		return new QueryResult(found.toArray(new Agent[found.size()]));
	}
}
