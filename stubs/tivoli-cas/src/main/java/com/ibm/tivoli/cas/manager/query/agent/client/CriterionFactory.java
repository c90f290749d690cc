// Stand-in for the agent manager's query client: makes criteria on an agent's id, host name or
// address.
package com.ibm.tivoli.cas.manager.query.agent.client;

import com.tivoli.agentmgr.resources.Agent;

public class CriterionFactory {

	private static final CriterionFactory INSTANCE = new CriterionFactory();

	private CriterionFactory() {
	}

	public static CriterionFactory getInstance() {
		return INSTANCE;
	}

	public CompositeCriterion createIdCriterion(final String id) {
		return new CompositeCriterion() {
			public boolean matches(Agent agent) {
				return id.equals(agent.getId());
			}
		};
	}

	public CompositeCriterion createHostNameCriterion(final String hostName) {
		return new CompositeCriterion() {
			public boolean matches(Agent agent) {
				return hostName.equalsIgnoreCase(agent.getHostName());
			}
		};
	}

	public CompositeCriterion createInetAddressCriterion(final String address) {
		return new CompositeCriterion() {
			public boolean matches(Agent agent) {
				return address.equals(agent.getInetAddress());
			}
		};
	}

	public AndCriterion createEmptyAndCriterion() {
		return new AndCriterion();
	}
}
