// Stand-in for the agent manager's query client: passes when every criterion passes.
package com.ibm.tivoli.cas.manager.query.agent.client;

import com.tivoli.agentmgr.resources.Agent;

public class AndCriterion extends CompositeCriterion {

	private CompositeCriterion[] criteria = new CompositeCriterion[0];

	AndCriterion() {
	}

	public void setCriteria(CompositeCriterion[] criteria) {
		this.criteria = criteria;
	}

	public boolean matches(Agent agent) {
		for (int i = 0; i < criteria.length; i++) {
			if (!criteria[i].matches(agent)) {
				return false;
			}
		}
		return true;
	}
}
