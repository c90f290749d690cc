package com.ibm.esupport.resourcemanager.agents;

import java.util.ArrayList;

/**
 * The agents an agent query found, in the order they are registered, with the query's result
 * code (0: the query succeeded).
 */
public class AgentList extends ArrayList<AgentBean> {

	private static final long serialVersionUID = 1L;

	private final int resultCode;

	public AgentList() {
		this(0);
	}

	public AgentList(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public AgentBean getAgent(int index) {
		return get(index);
	}
}
