/*
 * Reads policy values per server and user straight from the shared PolicyCache. Each getter looks
 * up one policy id and converts its string value. When the cache has no entry, the getter returns
 * a fixed default. Nothing is stored here, so each call reflects the cache's contents at that
 * moment, unlike PolicyController, which keeps copies in fields.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;

public class MultipleServerPolicyController {
	private static MultipleServerPolicyController controller = null;
	
	private MultipleServerPolicyController() {
		
	}
	
	/**
	 * The single instance is created on the first call and returned on every later call.
	 */
	public static MultipleServerPolicyController getController() {
		if (controller == null) {
			controller = new MultipleServerPolicyController();
		}
		return controller;
	}
	
	/**
	 * Boolean.parseBoolean yields true only for "true" in any case; any other value, including
	 * null, gives false.
	 */
	public boolean getRequirePasswordForMeetings(String server, String user) {
		boolean value = false;
				
		PolicyCache cache = PolicyCache.getPolicyCache();
		Policy policy = cache.getPolicyById(server, user, "ms.10");
		if(policy != null){
			value = Boolean.parseBoolean(policy.getValue());
		}
		return value;
	}
	
	/**
	 * The default applies only when the cache has no "ms.9" entry. A non-numeric value makes
	 * Integer.parseInt throw NumberFormatException to the caller.
	 */
	public int getMaxNumberOfRooms(String server, String user) {
		int maxRooms = 8191;
		
		PolicyCache cache = PolicyCache.getPolicyCache();
		Policy policy = cache.getPolicyById(server, user, "ms.9");
		if(policy != null){
			maxRooms = Integer.parseInt(policy.getValue());
		}
		
		return maxRooms;
	}
	/**
	 * Defaults to true; a present policy whose value is anything other than "true" turns searching
	 * of hidden rooms off.
	 */
	public boolean getAllowSearchHidden(String server, String user) {
		boolean value = true;
	
		PolicyCache cache = PolicyCache.getPolicyCache();
		Policy policy = cache.getPolicyById(server, user, "ms.13");
		if(policy != null){
			value = Boolean.parseBoolean(policy.getValue());
		}
		return value;
	}
	public boolean getAllowSearch(String server, String user) {
		boolean value = true;
		PolicyCache cache = PolicyCache.getPolicyCache();
	
		Policy policy = cache.getPolicyById(server, user, "ms.14");
		if(policy != null){
			value = Boolean.parseBoolean(policy.getValue());
		}
		return value;
	}
	/**
	 * Unlike PolicyController's field initializer, the default here is true when no policy exists.
	 */
	public boolean getAllowCreateNonPersistantRooms(String server, String user) {
		boolean value = true;
		
		PolicyCache cache = PolicyCache.getPolicyCache();
		Policy policy = cache.getPolicyById(server, user, "ms.15");
		if(policy != null){
			value = Boolean.parseBoolean(policy.getValue());
		}
		return value;
	}
	//RTC Policies
	public boolean getAllowScheduledMeetingsView(String server, String user) {
		boolean value = true;
		
		PolicyCache cache = PolicyCache.getPolicyCache();
		Policy policy = cache.getPolicyById(server, user, "ms.16");
		if(policy != null){
			value = Boolean.parseBoolean(policy.getValue());
		}
		return value;
	}
	
	public boolean isRoomNameEditable(String server, String user) {
		boolean value = true;
		
		PolicyCache cache = PolicyCache.getPolicyCache();
		Policy policy = cache.getPolicyById(server, user, "meetingroom.allowRoomNameEdit");
		if(policy != null){
			value = Boolean.parseBoolean(policy.getValue());
		}
		return value;
	}
	/**
	 * Access is enforced only for the exact value "2"; for example "1" or "0" gives false.
	 */
	public boolean isRoomAccessEnforced(String server, String user) {
		boolean value = false;
		
		PolicyCache cache = PolicyCache.getPolicyCache();
		Policy policy = cache.getPolicyById(server, user, "meetingroomcenter.hiddenRoomMode");
		if(policy != null){
			value = (policy.getValue().equals("2")) ? true : false;
		}
		return value;
	}
	/**
	 * The value is null-checked before comparing, and the comparison ignores case.
	 */
	public boolean isCloudEnv(String server, String user) {
		boolean value = false;
		
		PolicyCache cache = PolicyCache.getPolicyCache();
		Policy policy = cache.getPolicyById(server, user, "customEnvironment");
		if((policy != null) && (policy.getValue() != null)){
			value = ("lotuslive".equalsIgnoreCase(policy.getValue())) ? true : false;
		}
		return value;
	}
	
	/**
	 * Returns true whenever the cache holds an entry for the id, whatever its value.
	 */
	public boolean isPolicyDefined(String server, String user, String policyId) {
		boolean value = false;
		
		PolicyCache cache = PolicyCache.getPolicyCache();
		Policy policy = cache.getPolicyById(server, user, policyId);
		if(policy != null){
			value = true;			
		}
		return value;
	}
	/**
	 * Returns null when the cache has no matching policy.
	 */
	public Policy getPolicy(String server, String user, String policyId) {
		Policy policy = null;
				
		PolicyCache cache = PolicyCache.getPolicyCache();
		policy = cache.getPolicyById(server, user, policyId);
	
		return policy;
	}

}
