// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.policy;

/** Told of policy query answers and of the policy service's availability. */
public interface PolicyListener {

	void policyQueried(PolicyEvent event);

	void policyQueryFailed(PolicyEvent event);

	void serviceAvailable(PolicyEvent event);

	void serviceUnavailable(PolicyEvent event);
}
