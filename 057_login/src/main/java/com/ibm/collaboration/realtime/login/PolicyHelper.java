package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.PolicyPlugin;

/**
 * Helper routines for reading policies from the Policy Manager framework.
 */
public class PolicyHelper {

	/*
	 * Implements the Singleton pattern
	 */
	static private PolicyHelper policyHelper = new PolicyHelper();

	/*
	 * Constructor made private for the Singleton pattern
	 */
	private PolicyHelper() {
	}


	/*
	 * Returns the singleton instance
	 */
	public static PolicyHelper getInstance() {
		// Created when the class loads, so this is always the same non-null instance.
		return policyHelper;
	}

	/*
	 * When true, multiple communities are always allowed regardless of policy
	 */
	private static final boolean allowMultiCommunityOverride = false;

	/**
	 * Test to see if multiple communities are allowed by Policy Manager.
	 * Only the default community is tested.
	 */
	public boolean allowMultipleCommunities() {
		// Returns false when there is no default community. When logged in, a live policy value
		// wins. Otherwise, or when no policy exists, the value in the policy plugin's preference
		// store is used, which is false when unset.
		boolean retVal = false;
			CommunityInternal community = CommunityUtil.getDefaultCommunity();
			if (community != null) {
				if (community.isLoggedIn()) {
			        /*
			         * Ask Community Policy Manager framework about the policy
			         */
					Policy policy = PolicyCache.getInstance().getPolicy(community.getId(), "AllowMultipleCommunities");
					
					if (policy != null) {
						// The attribute value must be a Boolean; unboxing throws on null or any
						// other type.
						retVal = (Boolean) policy.getAttrValue();
					} else {
					    retVal = getCachedPolicyBoolean("AllowMultipleCommunities");
					}
				}
				else {
					retVal = getCachedPolicyBoolean("AllowMultipleCommunities");
				}
			}
	    // The override is false, so the result equals retVal.
	    return (allowMultiCommunityOverride | retVal);
	    
	}

    private boolean getCachedPolicyBoolean(String policyId) {
        return PolicyPlugin.getDefault().getPreferenceStore().getBoolean(policyId);
    }
}
