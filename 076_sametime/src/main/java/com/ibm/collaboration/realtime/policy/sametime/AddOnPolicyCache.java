package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.policy.PolicyValue;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process-wide cache of add-on policies and server attributes, keyed first by community id. Both
 * outer maps stay null until the first add and return to null once the last community is removed,
 * so every getter can return null.
 */
public class AddOnPolicyCache {

	private static final String s_className = AddOnPolicyCache.class.getName();
	private static final Logger s_logger = Logger.getLogger(s_className);

	private static AddOnPolicyCache policyCache = new AddOnPolicyCache();
	private Map<String, Map<String, PolicyValue>> m_unhandledPolicyMap = null;
	private Map<String, Map<Integer, STExtendedAttribute>> m_unhandledAttrMap = null;

	private AddOnPolicyCache() {
	}

	public static AddOnPolicyCache getInstance() {
		return policyCache;
	}

	protected void handleCommunityLoginEvent(CommunityLoginEvent e) {
	}

	/**
	 * Drops only the entries of the community that logged out. An unknown community id leaves both
	 * caches untouched.
	 */
	public void handleCommunityLogoutEvent(CommunityLoginEvent e) {
		CommunityInternal c = CommunityUtil.getCommunity(e.getCommunityId());

		if (c != null) {
			// Free unhandled cache of community
			if (m_unhandledPolicyMap != null) {
				m_unhandledPolicyMap.remove(c.getId());
				// Resetting to null keeps the rule that an empty outer map is never exposed.
				// Getters return null rather than an empty map.
				if (m_unhandledPolicyMap.size() == 0)
					m_unhandledPolicyMap = null;
			}
			if (m_unhandledAttrMap != null) {
				m_unhandledAttrMap.remove(c.getId());
				if (m_unhandledAttrMap.size() == 0)
					m_unhandledAttrMap = null;
			}
		}
	}

	// =========================================================================
	// Addon Policy
	// =========================================================================
	/**
	 * Add the policy in the cache of addon policies.
	 * 
	 * Returns true if added or changed, false otherwise
	 * 
	 */
	public boolean addAddonPolicy(String community, PolicyValue value) {
		// Adds or replaces by the policy's attribute id within the community. A second policy with
		// the same id and an equal value is not stored again and returns false.
		s_logger.entering(s_className, "addAddonPolicy", community + value);
		boolean changed = false;

		// Check if failed
		if (community == null || value == null)
			return changed;

		// Init map
		if (m_unhandledPolicyMap == null) {
			m_unhandledPolicyMap = new Hashtable<String, Map<String, PolicyValue>>();
		}
		if (m_unhandledPolicyMap.get(community) == null) {
			m_unhandledPolicyMap.put(community, new Hashtable<String, PolicyValue>());
		}
		Map<String, PolicyValue> policyMap = m_unhandledPolicyMap.get(community);

		// Check if policy is new or changed
		PolicyValue val = policyMap.get(value.getAttrID());
		// The boolean put result reports a new or replaced entry. It is what callers use to decide
		// whether anything changed.
		if (val == null || (val != null && !val.equals(value))) {
			changed = true;
			// put returns the previous value, so null here means the id was new and non-null means
			// an older value was replaced.
			if (policyMap.put(value.getAttrID(), value) == null) {
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, LogMessages.trace_unhandledPolicyAdd, new Object[] { value.toString() });
				}
			} else {
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, LogMessages.trace_unhandledPolicyAddExist, new Object[] { value.toString() });
				}
			}
		}
		return changed;
	}

	/**
	 * Returns the cached map itself, not a copy, or null when nothing is cached.
	 */
	public Map<String, Map<String, PolicyValue>> getAddonPolicies() {
		return m_unhandledPolicyMap;
	}

	public Map<String, PolicyValue> getAddonPoliciesForCommunity(String communityId) {
		Map<String, PolicyValue> list = null;
		if (m_unhandledPolicyMap != null) {
			list = m_unhandledPolicyMap.get(communityId);
		}

		return list;
	}

	public PolicyValue getAddonPolicy(String communityId, String id) {
		PolicyValue val = null;
		Map<String, PolicyValue> list = getAddonPoliciesForCommunity(communityId);
		if (list != null) {
			val = list.get(id);
		}
		return val;
	}

	/**
	 * Get the addon policies from the default community.
	 * 
	 * @return Map of addon policies, null if there are none
	 */
	public Map<String, PolicyValue> getDefaultCommunityAddonPolicies() {
		Map<String, PolicyValue> list = null;
		CommunityInternal c = CommunityUtil.getDefaultCommunity();
		if (c != null) {
			list = getAddonPoliciesForCommunity(c.getId());
		}
		return list;
	}

	/**
	 * Get the add-on server policy from the default community.
	 * 
	 * @param id
	 *            is the id of the policy.
	 * @return A PolicyValue object, null otherwise.
	 */
	public PolicyValue getDefaultCommunityAddonServerPolicy(String id) {
		PolicyValue res = null;
		CommunityInternal c = CommunityUtil.getDefaultCommunity();
		if (c != null) {
			res = getAddonPolicy(c.getId(), id);
		}
		return res;
	}

	// =========================================================================
	// Addon Server Attributes
	// =========================================================================
	/**
	 * Add the server attribute in the cache of attributes
	 * 
	 * Returns true if added or changed, false otherwise
	 * 
	 */
	public boolean addAddonAttr(String community, STExtendedAttribute value) {
		// Same add-or-replace rules as addAddonPolicy, keyed by the attribute's integer key.
		s_logger.entering(s_className, "addAddonAttrs", community + (value != null ? String.valueOf(value.getKey()) : "null"));
		boolean changed = false;

		// Check if failed
		if (community == null || value == null)
			return changed;

		// Init cache
		if (m_unhandledAttrMap == null) {
			m_unhandledAttrMap = new Hashtable<String, Map<Integer, STExtendedAttribute>>();
		}
		if (m_unhandledAttrMap.get(community) == null) {
			m_unhandledAttrMap.put(community, new Hashtable<Integer, STExtendedAttribute>());
		}
		Map<Integer, STExtendedAttribute> attrMap = m_unhandledAttrMap.get(community);

		// Check if attribute is new or changed
		STExtendedAttribute val = attrMap.get(value.getKey());
		if (val == null || (val != null && !val.equals(value))) {
			changed = true;
			if (attrMap.put(new Integer(value.getKey()), value) == null) {
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, LogMessages.trace_unhandledAttribAdd, new Object[] { Integer.valueOf(value.getKey()) });
				}
			} else {
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, LogMessages.trace_unhandledAttrAddExist, new Object[] { Integer.valueOf(value.getKey()) });
				}
			}
		}
		return changed;
	}

	/**
	 * Returns the cached map itself, not a copy, or null when nothing is cached.
	 */
	public Map<String, Map<Integer, STExtendedAttribute>> getAddonAttrs() {
		return m_unhandledAttrMap;
	}

	public Map<Integer, STExtendedAttribute> getAddonAttrsForCommunity(String communityId) {
		Map<Integer, STExtendedAttribute> list = null;
		if (m_unhandledAttrMap != null) {
			list = m_unhandledAttrMap.get(communityId);
		}

		return list;
	}

	public STExtendedAttribute getAddonAttr(String communityId, int id) {
		STExtendedAttribute val = null;
		Map<Integer, STExtendedAttribute> list = getAddonAttrsForCommunity(communityId);
		if (list != null) {
			val = list.get(new Integer(id));
		}
		return val;
	}

	/**
	 * Get the addon attributes from the default community.
	 * 
	 * @return Map of addon attributes, null if there are none
	 */
	public Map<Integer, STExtendedAttribute> getDefaultCommunityAddonAttrs() {
		Map<Integer, STExtendedAttribute> list = null;
		CommunityInternal c = CommunityUtil.getDefaultCommunity();
		if (c != null) {
			list = getAddonAttrsForCommunity(c.getId());
		}
		return list;
	}

	/**
	 * Get the add-on server attribute from the default community.
	 * 
	 * @param id
	 *            is the id of the attribute.
	 * @return A STExtendedAttribute object, null otherwise.
	 */
	public STExtendedAttribute getDefaultCommunityAddonServerAttr(int id) {
		STExtendedAttribute res = null;
		CommunityInternal c = CommunityUtil.getDefaultCommunity();
		if (c != null) {
			res = getAddonAttr(c.getId(), id);
		}
		return res;
	}

}
