package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnresolvedNameCache
{
	/**
	 * The single shared instance is created when the class loads.
	 */
	private static UnresolvedNameCache cache = new UnresolvedNameCache();
	
	private final ConcurrentHashMap<String, CachedNameData> unresolvedNames =
			new ConcurrentHashMap<String, CachedNameData>();
	
	public static UnresolvedNameCache getInstance()
	{
		return cache;
	}
	
	public int getCount()
	{
		return unresolvedNames.size();
	}
	
	/**
	 * Add a name and host to the unresolved names cache
	 * @param lookupName - name to add
	 * @param host - host to add
	 */
	public void addUnesolvedName(String lookupName, String host, long timeout)
	{
		// Only the first add for a name and host records a timeout. A later add for the same pair
		// leaves the earlier timeout unchanged.
		CachedNameData data = unresolvedNames.get(lookupName);
		if(data == null)
		{
			data = new CachedNameData();
			data.addFailedHost(host, timeout);
			CachedNameData existing = unresolvedNames.putIfAbsent(lookupName, data);
			if(existing != null && existing.getFailedHost(host) == null)
				existing.addFailedHost(host, timeout);
		}
		else if(data.getFailedHost(host) == null)
			data.addFailedHost(host, timeout);
	}
	
	/**
	 * This is the live map, so changes made by callers alter the cache itself.
	 */
	public Map<String, CachedNameData> getUnresolvedNames()
	{
		return unresolvedNames;
	}
	
	/**
	 * Return if this name is unresolved for the host associated with the community
	 * @param community - community to reference
	 * @param lookupName - name to check
	 * @return TRUE if unresolved else FALSE
	 */
	public boolean isUnresolved(CommunityInternal community, String lookupName)
	{
		// The community must be non-null. Only its host is checked.
		return isUnresolved(community.getHost(), lookupName);
	}
	
	/**
	 * Return if this name is unresolved for every host in the list
	 * @param hosts - list of hosts to check
	 * @param lookupName - name to check
	 * @return TRUE if unresolved else FALSE
	 */
	public boolean isUnresolved(String[] hosts, String lookupName)
	{
		// This is true only when the name is cached and every host is still unresolved. An unknown
		// name or an empty host array gives false.
		boolean result = false;
		CachedNameData data = unresolvedNames.get(lookupName);
		
		if(data != null)
		{
			for(int i = 0; i < hosts.length; i++)
			{
				if(!isUnresolved(hosts[i], lookupName))
					return false;
				else
					result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * Return if this name is unresolved for the host
	 * @param host - host to check 
	 * @param lookupName - name to check
	 * @return TRUE if unresolved else FALSE
	 */
	public boolean isUnresolved(String host, String lookupName)
	{
		boolean result = false;
		CachedNameData data = unresolvedNames.get(lookupName);
		if(data != null)
		{
			// An expired host entry is reported as resolved, but it stays in the map.
			UnresolvedCommuintyData hostFailures = data.getFailedHost(host);
			if(hostFailures != null)
			{
				//check if the failed host blacklist has expired.
				if(PersistentCacheMgr.hasExpired(data,hostFailures))
				{
					//host entry has expired, so report the name as not unresolved
				}
				else
					result = true;
			}
		}
		return result;
	}
	
	/**Clear the unresolved names cache.*/
	public void reset()
	{
		unresolvedNames.clear();
	}
}
