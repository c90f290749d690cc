package com.ibm.collaboration.realtime.policy;

import com.ibm.collaboration.realtime.RtcSession;

/** 
 * Interface that allows multiple policy service
 * implementations to co-exist. Use the <code>getPolicyService</code> 
 * method to instantiate the service invoke its 
 * methods. To listen for <code>PolicyServiceEvent</code>s
 * register a listener using the <code>addPolicyServiceListener</code>
 * method exposed by all services.
 * 
 */
public interface IPolicyServiceFactory 
{

	/**
	 * The fully qualified interface name is the service key that PolicyServiceUtil passes to
	 * getService, so moving or renaming this interface changes the key.
	 */
	public static final String SVC_TYPE = IPolicyServiceFactory.class.getName();
	
	/**
	 * 
	 * @param rtcSession
	 * @return IPolicyService
	 */
	public IPolicyService getPolicyService(RtcSession rtcSession);
}
