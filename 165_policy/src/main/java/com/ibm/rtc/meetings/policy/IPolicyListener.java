package com.ibm.rtc.meetings.policy;

import java.util.Map;

/**
 * Both callbacks carry the user id, so one listener can serve several users.
 */
public interface IPolicyListener {
	
	/**
	 * Callback to provide the requested policies 
	 * @param policyMap Map of policies
	 */
	public void policiesAvailable(String userId, Map policyMap);
	
	/**
	 * Callback to notify the client that we've failed to retrieve policies from
	 * the server 
	 */
	public void policyQueryFailed(String userId);
}
