/*
 * Static shortcuts to the Activator's policy service, fetched anew on each call, and to the shared
 * PolicyCache singleton.
 */
package com.ibm.rtc.meetings.policy;

public class PolicyUtil {

	/**
	 * @return IPolicyService
	 */
	public static IPolicyService getPolicyService() {
		return Activator.getDefault().getPolicyService();
	}
	
	/**
	 * @return PolicyCache
	 */
	public static PolicyCache getPolicyCache() {
		return PolicyCache.getPolicyCache();
	}

}
