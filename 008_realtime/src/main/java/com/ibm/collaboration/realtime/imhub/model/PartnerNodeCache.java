package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This object caches the partner nodes within a community.
 */
public class PartnerNodeCache
{

	// Partner nodes by node id.
	private final Map<String, PartnerNode> partnerMap;

	/**
	 * Default constructor.
	 */
	public PartnerNodeCache()
	{
		// Keys are node ids.
		partnerMap = new HashMap<String, PartnerNode>();
	}

	/**
	 * Retrieves a partner node from cache.
	 *
	 * @param uid node id for retrieving its partner node.
	 * @return PartnerNode with node id matching input.
	 */
	public PartnerNode getPartner(String uid)
	{
		return partnerMap.get(uid);
	}

	/**
	 * Removes a partner node.
	 *
	 * @param node PartnerNode to be removed
	 */
	public void removePartner(PartnerNode node)
	{
		// Nodes not in the cache are ignored.
		PartnerNode partner = getPartner(node.getNodeId());
		if (partner != null)
		{
			partnerMap.remove(partner.getNodeId());
		}
	}
	
	/**
	 * Deletes all partners within this cache.
	 */
	public void deletePartners()
	{
		if(partnerMap.size() == 0)
			return;

		// Values are copied first because removing from the map while iterating its values view
		// would throw ConcurrentModificationException.
		Set<PartnerNode> values = new HashSet<PartnerNode>(partnerMap.size());
		for(PartnerNode partner : partnerMap.values())
		{
			values.add(partner);
		}
		
		for(PartnerNode partner : values)
		{
			partnerMap.remove(partner.getNodeId());
			Group parent = partner.getParentGroup();
			// Only private groups lose the person. Other groups keep their members.
			if(GroupUtil.isPrivateGroup(parent)){
			PrivateGroup pg = (PrivateGroup)parent;
			pg.removePerson(partner.getPerson()); // Remove partner from group if private group.
			}
		}
	}

	/**
	 * Adds a partner node in cache.
	 *
	 */
	public synchronized boolean addPartner(PartnerNode partnernode)
	{
		if (partnernode == null)
		{
			return false;
		}
		// A node with the same id replaces the earlier entry.
		partnerMap.put(partnernode.getNodeId(), partnernode);
		// The icon is refreshed with a model update once the node is cached.
		partnernode.refreshIcon(true);
		
		return true;
	}

}
