/*
 * Hides tree nodes that belong to one community. accept rejects a node only when the community id
 * read from it equals this filter's id, and it keeps any node from which no id can be read.
 * Filters are handed out through a synchronized cache keyed by community id, so repeated requests
 * for one id return the same object, and list checks such as GroupNode.containsFilter find it even
 * without an equals override.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.HashMap;

public class CommunityNodeFilter implements INodeFilter {
	
	/**
	 * Entries are never removed, so one filter per distinct id lives as long as the class; a null
	 * id is a valid key here because HashMap accepts null.
	 */
	private static HashMap<String, CommunityNodeFilter> filterCache = new HashMap<String, CommunityNodeFilter>();

	private final String communityId;
	
	private CommunityNodeFilter(String communityId) {
		this.communityId = communityId;
	}	
	
	/**
	 * Synchronized so that the lookup and the put happen as one step, and two threads asking for
	 * the same id cannot each create and cache their own filter.
	 */
	public static synchronized CommunityNodeFilter getInstance(String communityId) {
		CommunityNodeFilter filter = filterCache.get(communityId);
		if (filter == null) {
			filter = new CommunityNodeFilter(communityId);
			filterCache.put(communityId, filter);
		}
		return filter;
	}
	
	public String getCommunityId() {
		return communityId;
	}
	
	public boolean accept(Node node) {
		boolean result = true;
		String communityId = getCommunityId(node);
		// Nodes with no readable id are kept. These are nodes that are neither group nor partner
		// nodes, and groups that are neither public nor external.
		if (communityId != null) {
			result = !communityId.equals(this.communityId);
		}
		return result;
	}

	/**
	 * Only public or external groups and partner nodes carry an id. The public test runs first, so
	 * a group that passes both tests is read through PublicGroup.
	 */
	private String getCommunityId(Node node) {
		String result = null;
		if ((node instanceof GroupNode)) {
			Group group = ((GroupNode) node).getGroup();
			if (GroupUtil.isPublicGroup(group)) {
				result = ((PublicGroup) group).getCommunityId();
			} else if (GroupUtil.isExternalGroup(group)) {				
				result = ((IExternalGroup) group).getCommunityId();
			}
		} else if (node instanceof PartnerNode) {
			result = ((PartnerNode) node).getCommunityId();
		}		

		return result;
	}
}
