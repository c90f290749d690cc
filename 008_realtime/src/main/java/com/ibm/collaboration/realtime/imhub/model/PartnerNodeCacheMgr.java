package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the partner nodes for all communities.
 */
public class PartnerNodeCacheMgr
{

	private static PartnerNodeCacheMgr partnerNodeCacheMgr;

	static
	{
		// A single instance is created when the class loads.
		partnerNodeCacheMgr = new PartnerNodeCacheMgr();
	}
	
	private final Map<String, PartnerNodeCache> partnerNodesByCommunity;

	private PartnerNodeCacheMgr()
	{
		partnerNodesByCommunity =
			new HashMap<String, PartnerNodeCache>(15);
	}

	public static PartnerNodeCacheMgr getInstance()
	{
		return partnerNodeCacheMgr;
	}

	/**
	 * Delete all partner nodes within a community, if there is any.
	 */
	public void deletePartnersByCommunity(String communityId)
	{
		// The cache leaves the map before its partners are deleted, so a later lookup for this
		// community creates a fresh cache.
		PartnerNodeCache cache = partnerNodesByCommunity.remove(communityId);
		if(cache != null){
			cache.deletePartners();
		}
	}

	/**
	 * Retrieves a partner node cache based on the community id specified. If there is no cache for
	 * this community and the community exists, a new cache is created for it and returned.
	 *
	 * @param communityId Community id for retrieving its cache
	 */
	public PartnerNodeCache getPartnerNodeCache(String communityId)
	{
		PartnerNodeCache cache = partnerNodesByCommunity.get(communityId);
		if (cache == null)
		{
			// A cache is created only for a known community. Otherwise null is returned, and
			// callers must check for it.
			if (CommunityUtil.getCommunity(communityId) != null)
			{
        cache = new PartnerNodeCache();
        partnerNodesByCommunity.put(communityId, cache);
			}
		}
		return cache;
	}	

}
