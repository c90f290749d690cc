// Stand-in for the agent manager: what the agent manager last heard of an agent's state.
package com.tivoli.agentmgr.resources;

import java.util.Date;

public class AgentOperationalStatus {

	private final Date timeStarted;

	public AgentOperationalStatus(Date timeStarted) {
		this.timeStarted = timeStarted;
	}

	/** When the agent last started. */
	public Date getTimeStarted() {
		return timeStarted;
	}
}
