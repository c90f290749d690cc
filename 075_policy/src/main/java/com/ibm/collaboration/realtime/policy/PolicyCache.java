package com.ibm.collaboration.realtime.policy;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * A cache for the policies
 * 
 */
public class PolicyCache {
	/**
	 * Singleton instance
	 */
	private static PolicyCache policyCache = new PolicyCache();
	/**
	 * PolicyCache - Map of Map of Policy attrId key to Policy values
	 */
	private HashMap<String, Map<String, Policy>> cache = null;

	/**
	 * Private, so getInstance is the only way to reach the single cache.
	 */
	private PolicyCache() {

	}

	/**
	 * Get the singleton instance
	 * 
	 * @return
	 */
	public static PolicyCache getInstance() {
		return policyCache;
	}

	/**
	 * Get all current policies Map
	 * 
	 * @return Map<String, Policy>
	 */
	public synchronized Map<String, Policy> getPolicies(String communityId) {
		Map<String, Policy> policies = null;
		// Returns null before any policy has been added or for an unknown community. A non-null
		// result is the live per-community map, not a copy.
		if (cache != null) {
			policies = cache.get(communityId);
		}
		return policies;
	}

	/**
	 * Get a policy defined by the attrId
	 * 
	 * @param attrId
	 * @return Policy
	 */
	public Policy getPolicy(String communityId, String attrId) {
		Policy policy = null;
		Map<String, Policy> policies = getPolicies(communityId);
		if (policies != null) {
			policy = policies.get(attrId);
		}
		return policy;
	}

	/**
	 * Get the value of a policy
	 * 
	 * @param attrId
	 * @return Object
	 */
	public Object getPolicyValue(String communityId, String attrId) {
		Object value = null;
		Policy policy = getPolicy(communityId, attrId);
		if (policy != null) {
			value = policy.getAttrValue();
		}
		return value;
	}

	/**
	 * Add Hashtable of policies to the cache. Add individual policies too.
	 * 
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	public void addPolicyMap(String communityId, Hashtable<String, Policy> map) {
		if (map == null)
			return;
		// A null table is ignored. Each policy is stored under its own attrId, not under its key
		// in the table.
		for (Enumeration e = map.elements(); e.hasMoreElements();) {
			addPolicy(communityId, (Policy) e.nextElement());
		}
	}

	/**
	 * Add Map of policies to the cache. Add individual policies too.
	 * 
	 * @param map
	 */
	public void addPolicyMap(String communityId, Map<String, Policy> map) {
		if (map == null)
			return;
		Collection<Policy> values = map.values();
		for (Policy p : values) {
			addPolicy(communityId, p);
		}
	}

	/**
	 * Add a policy to the cache
	 * 
	 * @param policy
	 */
	public synchronized void addPolicy(String communityId, Policy policy) {
		// Synchronized so two first additions for the same community cannot each create and
		// install their own map and lose entries.
		Map<String, Policy> policies = getCache().get(communityId);
		if (policies == null) {
			// ConcurrentHashMap rejects null keys and values, so a null policy or a policy with a
			// null attrId throws NullPointerException at the put below.
			policies = new ConcurrentHashMap<String, Policy>();
			cache.put(communityId, policies);
		}
		// A policy with an id already present replaces the earlier one.
		policies.put(policy.getAttrId(), policy);
	}

	/** lazy load map */
	private HashMap<String, Map<String, Policy>> getCache() {
		// Reached only from the synchronized addPolicy, so the lazy creation happens once.
		if (cache == null) {
			cache = new HashMap<String, Map<String, Policy>>();
		}
		return cache;
	}

	/**
	 * Get the policy value from the default community cache or from the
	 * preference store
	 * 
	 * @param attrId
	 * @param attrType
	 * @param useDefault
	 * @return
	 */
	public Policy getDefaultCommunityPolicy(String attrId, byte attrType,
			boolean useDefault) {
		Policy policy = null;
		CommunityInternal defaultCommunity = CommunityUtil
				.getDefaultCommunity();
		if (defaultCommunity == null) {
			return null;
		}
		// if the community is logged in try and get it from there
		if (defaultCommunity.isLoggedIn()) {
			// Cached policies are consulted only while the default community is logged in;
			// otherwise the preference store is the only source.
			policy = getPolicy(defaultCommunity.getId(), attrId);
		}
		// if no policy found in community use default
		if (policy == null && useDefault) {
			Object value = null;
			IPreferenceStore ps = PolicyPlugin.getDefault()
					.getPreferenceStore();

			// Preference-store getters return false, 0, 0L or "" for unset keys, so these four
			// types always produce a policy.
			if (attrType == Policy.ATTR_TYPE_BOOLEAN) {
				value = ps.getBoolean(attrId);
			} else if (Policy.ATTR_TYPE_INT == attrType) {
				value = new Integer(ps.getInt(attrId));
			} else if (Policy.ATTR_TYPE_LONG == attrType) {
				value = new Long(ps.getLong(attrId));
			} else if (Policy.ATTR_TYPE_STRING == attrType) {
				value = ps.getString(attrId);
			}
			// Only BINARY or an unrecognised type leaves value null, which makes the method return
			// null.
			if (value != null) {
				policy = new Policy(attrId, value, attrType);
			}
		}
		return policy;
	}

	/**
	 * Event driven APIs.
	 */
	protected void handleCommunityLoginEvent(CommunityLoginEvent event) {
	}

	/**
	 * @param event
	 */
	public void handleCommunityLogoutEvent(CommunityLoginEvent event) {
		// If the community cannot be resolved from the event's id, its cached policies are kept.
		CommunityInternal community = CommunityUtil.getCommunity(event
				.getCommunityId());
		synchronized (this) {
			if (cache != null && community != null) {
				cache.remove(community.getId());
			}
		}
	}

}
