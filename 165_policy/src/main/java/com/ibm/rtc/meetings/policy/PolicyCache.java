package com.ibm.rtc.meetings.policy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * This class provides a location to lookup policies for a server and user.
 *  
 */
public class PolicyCache {

	/**
	 * The policy map per server is a map containing a map
	 */
	private Map<String, Map<String, Map<String, Policy>>> policyCache = new LinkedHashMap<String, Map<String, Map<String, Policy>>>(10);
	
	private IPolicyService policyService = null;
	
	/**
	 * Single instance made at class load; getPolicyCache always returns this same object.
	 */
	private static PolicyCache cache = new PolicyCache();
	
	
	/**
	 * Class Logger
	 */
	private static Logger logger = Logger.getLogger(PolicyCache.class.getName());
	
	
	/**
	 * @return PolicyCache
	 */
	public static PolicyCache getPolicyCache() {
		return cache;
	}
	
	/**
	 * Retrieve a list of policies for the given server and user.
	 * @param serverUrl
	 * @param id
	 * @return PolicyMap, <code>null</code> is returned if there is not a policy
	 * for this user
	 */
	public Map getPolicies(String serverUrl, String id) {
		// Returns the cache's own inner map keyed by policy key, not a copy. It is null when the
		// server or user was never added.
		Map userMap = policyCache.get(serverUrl);
		Map policyMap = null;
		if ((userMap != null) && userMap.containsKey(id))
			policyMap = (Map)userMap.get(id);
		return policyMap;
	}
	
	/**
	 * Retrieve the policies of the first user cached for a server.
	 * @param serverUrl
	 * @return PolicyMap, <code>null</code> is returned if there is no policy
	 * for this server
	 */
	public Map getServerPolicies(String serverUrl) {
		Map serverMap = policyCache.get(serverUrl);
		Map policyMap = null;
		// The per-server map is a HashMap, so which user's policies come back follows hash order,
		// not the order users were added.
		if (serverMap != null && !serverMap.isEmpty()) {
			for (Iterator iter = serverMap.keySet().iterator(); iter.hasNext(); ) {
				policyMap = (Map)serverMap.get((String)iter.next());
				break;
			}
		}
		return policyMap;
	}

	/**
	 * @return IPolicyService
	 */
	protected IPolicyService getPolicyService() {
		// Keeps the first non-null service. While the Activator returns null, it is asked again on
		// each call.
		if (policyService == null) {
			policyService = Activator.getDefault().getPolicyService();
		}
		return policyService;
	}	
	
	/**
	 * Add a new policy to the pool
	 * @param serverUrl
	 * @param id
	 * @param policy
	 */
	public void addPolicyToCache(String serverUrl, String id, Policy policy) {
		// policy must not be null: its key is read here when FINE is on, and always below.
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(PolicyCache.class.getName(), "addPolicyToCache", new String[]{serverUrl, id, policy.getPolicyKey()});
			logger.finer("Policy Information: [key:" + policy.getPolicyKey() + ", value:" + policy.getValue() + "]");
		}
		
		// The layout is server URL, then user id, then policy key, then Policy.
		Map serverMap = policyCache.get(serverUrl);
		if (serverMap == null) {
			if (logger.isLoggable(Level.FINER)) logger.finer("New Server, creating new HashMap");
			serverMap = new HashMap(10);
		}
		
		Map userMap = (Map)serverMap.get(id);
		if (userMap == null) {
			if (logger.isLoggable(Level.FINER)) logger.finer("New User For this server, creating new HashMap");
			userMap = new HashMap(20);
		}
		// A second policy with the same key for the same user replaces the earlier one.
		userMap.put(policy.getPolicyKey(), policy);
		// Putting both maps back matters only when they were just created. For existing maps it
		// re-puts the same object.
		serverMap.put(id, userMap);
		policyCache.put(serverUrl, serverMap);
		
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(PolicyCache.class.getName(), "addPolicyToCache");
		}
	}
	
	public void dispose() {
	}
	
	public void clearPolicyCache() {
	}


	/**
	 * Remove a policy from the pool, if it exists
	 * @param serverUrl
	 * @param id
	 * @param policyKey
	 * @return Policy
	 */
	public Policy removePolicyFromCache(String serverUrl, String id, String policyKey) {
		Policy p = null;
		Map serverMap = (Map)policyCache.get(serverUrl);
		if (serverMap != null) {
			Map userMap = (Map)serverMap.get(id);
			// An emptied user map stays in place, so isPolicyAvailable still reports true for that
			// user.
			if (userMap != null)
				p = (Policy)userMap.remove(policyKey);
		}
		
		return p;
	}
	
	
	/**
	 * Retrieve a policy in the pool
	 * @param serverUrl
	 * @param id
	 * @param policyKey
	 * @return Policy
	 */
	public Policy getPolicyById(String serverUrl, String id, String policyKey) {
		
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PolicyCache.class.getName(), "getPolicyById", new String[]{serverUrl, id, policyKey});
		}
		
		Policy p = null;
		Map serverMap = (Map)policyCache.get(serverUrl);
		if (serverMap != null) {
			Map userMap = (Map)serverMap.get(id);
			if (userMap != null) 
				p = (Policy)userMap.get(policyKey);
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PolicyCache.class.getName(), "getPolicyById", new String[]{serverUrl, id, policyKey});
		}
		
		return p;
	}
	
	/**
	 * Check if the user id has a list of policies
	 * @param serverUrl
	 * @param id
	 * @return boolean policy availability
	 */
	public boolean isPolicyAvailable(String serverUrl, String id) {
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PolicyCache.class.getName(), "isPolicyAvailable", new String[]{serverUrl, id});
		}
		
		boolean rc = false;
		Map serverMap = (Map)policyCache.get(serverUrl);
		if (serverMap != null) {
			// True once any policy has been added for this user, even if all were removed since.
			rc = serverMap.containsKey(id);
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PolicyCache.class.getName(), "isPolicyAvailable", rc);
		}
		
		return rc;
	}
	
}
