package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.model.GroupService;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Handles keeping track of a group service from one place and only one place.
 * 
 * The GroupService UID or ServiceAlias must be populated before a particular 
 * service can be recorded in this manager.
 */
public class GroupServiceMgr {

	private static GroupServiceMgr groupSvcMgr = new GroupServiceMgr();
	/**
	 * Each service is stored under its UID and its alias, so one service can occupy two entries.
	 * Hashtable rejects null keys and values, hence the null checks.
	 */
	private final Map<String, GroupService> _groupServiceMap = new Hashtable<String, GroupService>(); 
	
	private GroupServiceMgr() {
	}

	/**
	 * Get the singleton.
	 * 
	 * @return GroupServiceMgr
	 */
	public static GroupServiceMgr getInstance() {
		return groupSvcMgr;
	}
	
	/**
	 * Retrieve a group service from the internal store. Will search the UID
	 * and ServiceAlias fields.
	 * 
	 * @return GroupService, may be null, ie. not found.
	 */
	public GroupService getGroupService(String someID) {
		if (someID == null)
			return null;
		
		// Hashtable.get throws on a null key, which is why null is answered directly.
		return _groupServiceMap.get(someID);
	}
	
	/**
	 * Add a group service into the internal map. Will place service into both
	 * the UID and ServiceAlias fields. These fields may be null. If both are null,
	 * this service cannot be found in the getGroupService method above.
	 */
	public void addGroupService(GroupService svc) {
		if (svc == null)
			return;
		
		if (svc.getUID() != null)
			_groupServiceMap.put(svc.getUID(), svc);
		
		// If another service already uses this UID or alias as a key, it is replaced under that
		// key.
		if (svc.getServiceAlias() != null)
			_groupServiceMap.put(svc.getServiceAlias(), svc);
	}
	
	/**
	 * Remove a group service from the internal map. Will remove the service for 
	 * entry in both the UID and ServiceAlias fields, given they are both non-null.
	 */
	public void removeGroupService(GroupService svc) {
		if (svc == null)
			return;
		
		// Removal is by key only. Whatever service currently holds the key is dropped, even if it
		// is a different one.
		if (svc.getUID() != null)
			_groupServiceMap.remove(svc.getUID());
		
		if (svc.getServiceAlias() != null)
			_groupServiceMap.remove(svc.getServiceAlias());
	}

	/**
	 * Dump the contents of this manager. Remember group services are keyed
	 * by UID and ServiceAlias in this manager. Only one copy of a group
	 * service will be returned here.
	 * 
	 * @return Set of GroupServices
	 */
	public Set<GroupService> getGroupServices() {
		// The set collapses the two entries a service has under its UID and alias into one
		// element.
		return new HashSet<GroupService>(_groupServiceMap.values());
	}
}
