package com.ibm.collaboration.realtime.policy;

/**
 * queryUserPolicy returns nothing; its outcome reaches callers only as PolicyServiceEvents sent to
 * added listeners.
 */
public interface IPolicyService 
{
	/**
	 * Request the user policy.
	 */
	public void queryUserPolicy();

	/**
	 * Add a listener for this service.
	 * 
	 * @param listener
	 */
	public void addPolicyServiceListener(IPolicyServiceListener listener);
	
	/**
	 * Remove a listener for this service.
	 * 
	 * @param listener
	 */
	public void removePolicyServiceListener(IPolicyServiceListener listener);
}
