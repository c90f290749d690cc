package com.ibm.collaboration.realtime.policy;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.policy.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to get the IPolicyService
 * 
 */
public class PolicyServiceUtil {

	private static final Logger logger = Logger.getLogger(PolicyServiceUtil.class.getPackage().getName());
	

	/**
	 * Looks up the policy service factory of the given community.
	 * 
	 * @return the factory, or null if it cannot be located
	 */
	public static IPolicyServiceFactory getPolicyServiceFactory(CommunityInternal comm) {
		
		IPolicyServiceFactory policyHelper = null;
		
		// Any exception, including a NullPointerException from a null comm or a ClassCastException
		// when the registered service is not a factory, is logged and turned into a null return.
		try {
			policyHelper = 	(IPolicyServiceFactory)comm.getService(IPolicyServiceFactory.SVC_TYPE);
		} catch (Exception e) {  
			// The isLoggable check skips building the log record when INFO is disabled.
			if(logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.info_polsvc_cannot_locate, e);
			}
		}
		return policyHelper;
	}

}
