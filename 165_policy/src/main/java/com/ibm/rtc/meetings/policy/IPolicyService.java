package com.ibm.rtc.meetings.policy;

import com.ibm.rtccore.connection.HttpClientManager;

public interface IPolicyService {

	public static final String POLICY_SERVICE = "PolicyService";
	
	
	/**
	 *  
	 * @param client
	 * @param required
	 * @param userId
	 * @param notify
	 */
	public void getUserPolicy(HttpClientManager client, boolean required, String userId, boolean notify);
	
	/**
	 * 
	 * @param serverId
	 * @param id
	 * @param listener
	 */
	public void addPolicyListener(String serverId, String id, IPolicyListener listener);
	
	/**
	 * 
	 * @param serverId 
	 * @param id
	 * @param listener
	 */
	public void removePolicyListener(String serverId, String id, IPolicyListener listener);
	
	/**
	 * 
	 * @param serverId
	 * @param authUserId
	 */
	public void refreshListeners(String serverId, String authUserId);
	
}
