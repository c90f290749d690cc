/*
 * Builds the default policy list from plugin preferences. Each key in PolicyKeys.DEFAULT_POLICIES
 * becomes a boolean Policy whose value is that key's preference, or false when the preference is
 * unset. The class has only static use; its private constructor blocks instances.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyKeys;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * Class encapsulating default policy properties 
 *
 */
public class SametimeDefaultPolicy {

	private static String[] _defaults = PolicyKeys.DEFAULT_POLICIES;

	private SametimeDefaultPolicy() {

	}
	
	public static List<Policy> getDefaultPolicies(){
		List<Policy> policies = new ArrayList<Policy>();
		
        IPreferencesService service = Platform.getPreferencesService();
		for(int i=0;i<_defaults.length;i++) {
			// The preference is read fresh on every call, so later preference changes show up in
			// the next list.
			boolean Attr = service.getBoolean("com.ibm.collaboration.realtime.policy.sametime", _defaults[i], false, null);
			policies.add(new Policy(_defaults[i],(Boolean)Attr,Policy.ATTR_TYPE_BOOLEAN));
		}
		return policies;
	}
}
