// Stand-in for the agent manager's query client: a test an agent passes or fails.
package com.ibm.tivoli.cas.manager.query.agent.client;

import com.tivoli.agentmgr.resources.Agent;

public abstract class CompositeCriterion {

	public abstract boolean matches(Agent agent);
}
