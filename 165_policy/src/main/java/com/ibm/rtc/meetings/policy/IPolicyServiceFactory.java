package com.ibm.rtc.meetings.policy;

import com.ibm.rtccore.connection.HttpClientManager;

public interface IPolicyServiceFactory {

	/**
	 * 
	 * @param serverId
	 * @param client
	 * @return IPolicyService implementation
	 */
	public IPolicyService getPolicyService(String serverId, HttpClientManager client);
}
