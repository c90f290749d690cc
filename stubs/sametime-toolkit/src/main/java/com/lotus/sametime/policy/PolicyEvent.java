// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.policy;

import com.lotus.sametime.core.comparch.STEvent;

/** The answer to a policy query, or a change of the policy service's availability. */
public class PolicyEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	public static final int SERVICE_AVAILABLE = 1;
	public static final int SERVICE_UNAVAILABLE = 2;
	public static final int POLICY_QUERIED = 3;
	public static final int POLICY_QUERY_FAILED = 4;

	private final PolicyValue[] queryResult;
	private final int reason;

	public PolicyEvent(Object source, int id, PolicyValue[] queryResult, int reason) {
		super(source, id);
		this.queryResult = queryResult;
		this.reason = reason;
	}

	public PolicyValue[] getQueryResult() {
		return queryResult;
	}

	public int getReason() {
		return reason;
	}
}
