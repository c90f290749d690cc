/*
 * Callbacks told the outcome, success or failure, of a policy query.
 */
package com.ibm.collaboration.realtime.policy;

public interface IPolicyServiceListener 
{
	
	public void policyResultAvailable(PolicyServiceEvent event);
	public void policyResultFailed(PolicyServiceEvent event);
}
