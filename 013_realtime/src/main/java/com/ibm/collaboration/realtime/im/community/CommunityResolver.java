package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Maps community aliases and configs to existing community ids, optionally creating communities.
 * It keeps no state, and every lookup rereads the current communities.
 */
public class CommunityResolver 
{
	private static final Logger logger = Logger.getLogger(CommunityResolver.class.getPackage().getName());
	
	/**
	 * Created eagerly when the class loads, and getInstance always returns this one instance.
	 */
	private static CommunityResolver communityResolver = new CommunityResolver();
	
	public static CommunityResolver getInstance()
	{
		return communityResolver;
	}
	
    /**
     * Given a community alias (i.e. a serverId or name), return the existing
     * community ID. This method will NOT create a new community if it cannot resolve the community
     * alias. 
  	 *
	 * @param alias The community alias.
	 * @return The resolved community ID.
	 */
	public String resolveCommunityAlias(String alias)
	{
		// Never falls back to the default community, so an unresolved alias yields null.
		return resolveCommunityAlias(alias, false);
	}
	
    /**
     * Given a community alias (i.e. a serverId or name), return the existing
     * community ID. If the alias cannot be resolved, the default community's ID can be returned instead. 
     *
	 * @param alias The community alias.
	 * @param createIfAbsent Boolean value indicating if the default community's ID should be returned if the alias cannot be resolved.
	 * @return The resolved community ID.
	 */
	public String resolveCommunityAlias(String alias, boolean createIfAbsent)
	{
		String commId = null;
		// A null or empty alias returns null, even when createIfAbsent is true.
		if ((alias != null) && (alias.length() > 0))
		{
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(LogMessages.CommunityResolver_0 + alias);
			}
			
			// resolve the alias for an existing community id
			HashMap<String, CommunityConfig> existingConfigMap = getExistingConfigMap();				
			// No user id is passed, so the user-id step runs only if the alias itself carries a
			// username. An alias that matches no config and has no ':' yields null.
			commId = getResolvedCommunityId(alias, null, existingConfigMap);				
			
			// if we can't resolve the alias and were asked to create the community, then we will 
			// return the default community's id
			if (commId == null && createIfAbsent)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.log(Level.FINE, NLS.bind(LogMessages.CommunityResolver_1, alias));
				}
				
				// Only the default community's id is returned here, and no community is created
				// for the alias.
				commId = CommunityUtil.getDefaultCommunity().getId(); 
			}
		}
		
		return commId;
	}
	
	
	/**
	 * Given a list of community configs find or create communities from them and return a map containing the 
	 * resolved community ids.
	 * <br>
	 * If we can't find an existing community for the config then one may be 
	 * created based on the createIfAbsent flag.
	 * 
	 * @param configs A List of community configs.
	 * @param createIfAbsent Boolean value indicating if a community should be created if not already defined.
	 * 
     * @return Map where the keys are the config ids, and the values
     * contain the resolved community ids.
	 */
	public Map<String, String> resolveCommunities(List<? extends CommunityConfig> configs, boolean createIfAbsent)
	{
		// configs must be non-null. Result keys are config ids, and a value is null when a config
		// could not be resolved or its creation threw.
		String commId = null;
	
    	if (logger.isLoggable(Level.FINE))
    	{
    		logger.log(Level.FINE, NLS.bind(LogMessages.CommunityResolver_3, configs.size()));
    	}
    	
		// hang onto resolved community ids keyed on config id
		HashMap<String, String> commIdMap = new HashMap<String, String>();
		// Built once and shared by every resolveExternalCommunity call below. That method adds
		// newly created configs, so later configs in this list can resolve to them.
		HashMap<String, CommunityConfig> existingConfigMap = getExistingConfigMap();

		// check if configs are defined locally first. Configs defined (i.e. registered) locally take precedence.
		for (CommunityConfig config : configs)
		{
			String configAlias = config.getId();
			// The config id is tried as a community id first, and a community found this way wins
			// over every alias-based rule.
			CommunityInternal community = CommunityUtil.getCommunity(configAlias);
			
			if (community != null)
			{
    			if (logger.isLoggable(Level.FINE))
    			{
    				logger.log(Level.FINE, NLS.bind(LogMessages.CommunityResolver_11, config.getAlias(), community.getAlias()));
    			}
				
				commId = community.getId();
			}
			else
			{
				// perform resolution of the external community config - either find the existing community
				// or create a new one
				commId = resolveExternalCommunity(config, existingConfigMap, createIfAbsent);
			}
			
			// A duplicate config id overwrites the earlier entry, so the last one wins.
			commIdMap.put(configAlias, commId);	
		}
		
		return commIdMap;
	}

	/**
	 * Resolve a community that is NOT created locally. Under the covers, this may or may not entail creation of a new community.
	 * The following steps are taken to resolve this community: <br>
	 *	1) First look for a community with the same user id on another host of the same cluster (preference 'clusterNodes').<br>
	 *	2) Next, look for an exact match on name and user id.<br>
	 *	3) Next, resolve the config alias against the existing communities.<br>
	 *  4) Finally, if the community isn't found we will create it (if createIfAbsent is true) <br>
	 *  
	 * @param config The community config.
	 * @param configMap The existing community configs.
	 * @param createIfAbsent Flag for creating the community if it doesn't already exist
	 */
	private String resolveExternalCommunity(CommunityConfig config, HashMap<String, CommunityConfig> configMap, boolean createIfAbsent)
	{
		// Lookups run in a fixed order and stop at the first non-null id. Reordering them changes
		// which community wins when several match.
		String commId = null;

		String alias = config.getAlias();
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine(LogMessages.CommunityResolver_7 + alias);
		}

		try
		{
			// via the pref defining the hosts configured to be in the same cluster, check for an existing community that matches on user with another host in the cluster
			commId = getResolvedCommunityIdByClusterNodePref(config);  
						
			if (commId == null)
			{
				// get an existing community via its name and user id
				commId = getResolvedCommunityIdByName(config.getName(), config.getUserId());
			}
			
			if (commId == null)
			{
				// resolve the community alias
				commId = getResolvedCommunityId(alias, config.getUserId(), configMap);				
			}
			
			if (commId == null)
			{
				// now... create if we couldn't resolve the community
				// flag may be passed to prevent dynamic creation
				if (createIfAbsent)
				{
			    	if (logger.isLoggable(Level.FINE))
			    	{
			    		logger.log(Level.FINE, NLS.bind(LogMessages.CommunityResolver_9, alias));
			    	}
					
			    	CommunityServiceInternal commMgr = CommunityUtil.getCommunityMgr();
			    	
					// If creation throws CommunityException, it is logged below as a warning and
					// null is returned instead of propagating.
					CommunityInternal community = commMgr.createCommunity(config);
				
					commId = community.getId();
					
					// add config to map in case another alias points to the same one
					HashMap<String, CommunityConfig> existingConfigMap = configMap;
					// existingConfigMap is the caller's map, not a copy, so this put is visible to
					// later configs in the same resolveCommunities call. The key is the created
					// config's alias.
					existingConfigMap.put(community.getConfig().getAlias(), community.getConfig());
				}
			}
		}
		catch (CommunityException e)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				String msg = NLS.bind(LogMessages.warn_exResolvingExternalCommunity, alias);
				logger.log(Level.WARNING, msg, e);
			}
		}

		return commId;
	}	

	/**
	 * Attempt to resolve a community that has the same user id, but on a host within the same cluster as the config being 
	 * used to look up the existing community.
	 *  
	 * @param config The CommunityConfig to query for.
	 * 
	 * @return The ID of a matching community that has the same user id on a host in the same cluster, using the preference 'clusterNodes'.
	 */
	private String getResolvedCommunityIdByClusterNodePref(CommunityConfig config)
	{
		String commId = null;	

		try
    	{
        	// Parsed from the preference on every call. This is null when the preference is unset.
        	List<String>[] clusterNodes = getClusterNodes();
        	
        	// check each cluster node group 
        	if (clusterNodes != null && clusterNodes.length > 0)
        	{ 
        		// Groups are scanned in preference order, and the scan stops at the first group
        		// that yields a match.
        		for (int i = 0; (i < clusterNodes.length) && (commId == null); i++)
        		{
	            	// check if this community config host is defined within the list of cluster nodes first
	        		List<String> clusterNode = clusterNodes[i];
	        		// Lower-cased to match the group entries, which getClusterNodes lower-cases. A
	        		// null host throws here and is caught below, so this step just yields null.
	        		String configHost = config.getHost().toLowerCase();
	        		
					// Example: with the preference "a|b,c|d" and config host "B", only group [a,
					// b] is searched, and only on host a.
					if (clusterNode.contains(configHost))
					{
						for(String chost: clusterNode)
						{
							// if we are here then we have a configured cluster servers, and our current config host IS in this list so
							// loop through all other cluster nodes, skipping the current config host and see if we can find a match.
							// return the first match.
							if (!chost.equals(configHost))
							{		
								// Host and user id must both match. The config's own host is
								// skipped, so only a sibling node can match.
								CommunityHostFilter hostFilter = new CommunityHostFilter(chost);	
								CommunityUserIdFilter userFilter = new CommunityUserIdFilter(config.getUserId());
							
						    	if (logger.isLoggable(Level.FINE))
						    	{
						    		logger.fine(NLS.bind(LogMessages.attemptingClusterNodeResolve, new String[] {config.getAlias(),chost}));
						    	}
						    	
								CommunityInternal matchedCommunity = getMatchingCommunity(new ICommunityFilter[] {hostFilter, userFilter});
								if (matchedCommunity != null )
								{
									commId = matchedCommunity.getId();
									
							    	if (logger.isLoggable(Level.FINE))
							    	{
							    		logger.fine(NLS.bind(LogMessages.successfullClusterNodeResolve, new String[] {config.getAlias(),chost}));
							    	}
									
									// This break leaves only the inner loop, and the outer loop's
									// commId check then ends the group scan.
									break;
								}
							}
						}
					} 
        		}
        	}
    	}
    	catch (Exception e)
    	{
    		// Any failure is logged at INFO and treated as no match, so resolution falls through
    		// to the name lookup.
    		if (logger.isLoggable(Level.INFO))
    		{	    		
    			logger.log(Level.INFO, NLS.bind(LogMessages.exResolvingWithClusterNode, config.getAlias()), e);
    		}
    	}
    	
		return commId;		
	}
	
	/**
	 * Gets an array of cluster node groups where each array element delineates a set of like configured servers. Groups in the 
	 * preference are separated by a comma delimiter, and the hosts within a group use a pipe delimiter.
	 * 
	 * @return An array of lists of lower-cased community config hosts that are configured to run in the same cluster, 
	 * or null if the preference is not set.  
	 */
	@SuppressWarnings("unchecked")
	private List<String>[] getClusterNodes()
	{
		ArrayList<List<String>> groupList = null;
		
		// Groups are separated by ',' and hosts within a group by '|'. Example: "A|b|a,c" gives
		// [[a, b], [c]], because duplicate hosts in a group are dropped after lower-casing.
		String clusterNodePref = CommunityApiPlugin.getDefault().getPref("clusterNodes");
    	if (clusterNodePref != null && clusterNodePref.length() > 0)
    	{
        	if (logger.isLoggable(Level.FINE))
        	{
        		logger.fine(NLS.bind(LogMessages.clusterNodePrefFound, clusterNodePref));
        	}        		
    		
    		groupList = new ArrayList<List<String>>();
    		
    		// tokenize into groups first by ",", each group represents community config hostname in the same server cluster
    		StringTokenizer groupTokenizer = new StringTokenizer(clusterNodePref, ",");
    		// StringTokenizer skips empty tokens, so ",," yields no groups and an empty array is
    		// returned rather than null.
    		while(groupTokenizer.hasMoreTokens())
    		{
    			String group = groupTokenizer.nextToken();
    			
    			// and now the host names in the same group
    			StringTokenizer hostTokenizer = new StringTokenizer(group, "|");
    			// A group made only of '|' still adds an empty list, which can never contain the
    			// config host.
    			List<String> nodeItems = new ArrayList<String>(hostTokenizer.countTokens());
    			
    			groupList.add(nodeItems);
    			
    			while(hostTokenizer.hasMoreTokens())
    			{
    				// Lower-cased so that matching against the lower-cased config host ignores
    				// case.
    				String host = hostTokenizer.nextToken().toLowerCase();
    				if (!nodeItems.contains(host))
    				{
    					nodeItems.add(host);
    				}
    			}
    		}
    	}
    	
    	if (groupList != null)
    	{    		
    		// convert to array
    		return (List<String>[]) groupList.toArray(new List[groupList.size()]);
    	}
		
		return null; // no cluster node preferences found
	}	

	
	
	/**
	 * Attempts to get an existing community with the given name and user id. 
	 * 
	 * @param commName The name of the community to query for.
	 * @param userId The user id of the community to query for.
	 * 
	 * @return The ID of a matching community or null if it does not exist.
	 */
	private String getResolvedCommunityIdByName(String commName, String userId)
	{
		String commId = null;
		
		// Both name and user id are required. If either is null, this step is skipped.
		if (commName != null && userId != null)
		{
			// This filter matches the community name exactly and case-sensitively.
			ICommunityFilter hostFilter = new CommunityNameFilter(commName);	
			ICommunityFilter userFilter = new CommunityUserIdFilter(userId);
			
			CommunityInternal matchedCommunity = getMatchingCommunity(new ICommunityFilter[] {hostFilter, userFilter});
			if (matchedCommunity != null )
			{
				commId = matchedCommunity.getId();
			}  
		}

		return commId;
	}	

	/**
	 * Attempts to resolve the given community alias against the existing communities.
	 * 
	 * @param alias The alias of a community.
	 * @param userId The userid associated with the community.
	 * @param configMap A map of existing community configs. Note: this param is passed so we don't have to re-load every time we want to query for community.
	 * @return The ID of a matching community or null if it does not exist.
	 */
	private String getResolvedCommunityId(String alias, String userId, HashMap<String, CommunityConfig> configMap)
	{
		// Steps run in order and the first hit wins: exact alias in configMap, ignoring case; then
		// host alone or host plus username from a "host:user" alias; then host plus user id.
		String commId = null;
		
		// check if there is a config that has this exact alias
		CommunityConfig config = checkConfigMap(configMap, alias);
		
		if (config != null)
		{
			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, NLS.bind(LogMessages.CommunityResolver_11, alias, config.getAlias()));
			}
			
			commId = config.getId();
		}
		else
		{ 
			// We could not find an existing community definition associated with this alias, so we need to 
			// resolve it in some other way. First... split the alias following the <host>:<username> pattern.
			String user = null;
			String host = null;
		
			// Example: "hostA:userB" gives host "hostA" and user "userB". Without a ':',
			// the alias cannot be split and null is returned.
			if (alias.indexOf(':') < 0)
			{
				return null;
			}
			user = getUsername(alias);
			host = getHost(alias);
			
			// The literal "<unspecified-username>" marks a host-only alias and is matched exactly.
			if ( (user == null) || ("<unspecified-username>".equals(user)) )
			{
				// No username is given, so the alias represents a host name only. 
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(LogMessages.CommunityResolver_14 + host);   
				}
				
				// get existing community by host only
				ICommunityFilter hostFilter = new CommunityHostFilter(host);		
				CommunityInternal matchedCommunity = getMatchingCommunity(new ICommunityFilter[] {hostFilter});
			
				if (matchedCommunity != null)
				{
					if (logger.isLoggable(Level.FINE))
					{
						logger.fine(LogMessages.CommunityResolver_15 + matchedCommunity.getConfig().getAlias());
						logger.log(Level.FINE, NLS.bind(LogMessages.CommunityResolver_17, alias, alias));
					}

					commId = matchedCommunity.getId();
				}
			}
			else
			{
				// Resolve the alias by matching the username and host	
				if (user != null)
				{
					// Username matching ignores case.
					ICommunityFilter hostFilter = new CommunityHostFilter(host);	
					ICommunityFilter userFilter = new CommunityUsernameFilter(user);
					CommunityInternal matchedCommunity = getMatchingCommunity(new ICommunityFilter[] {hostFilter, userFilter});
					if (matchedCommunity != null)
					{
						commId = matchedCommunity.getId();
					}
					else
					{
						if (userId == null)
						{
							// A caller-supplied user id takes precedence. Otherwise the alias's
							// username is reused as the user id for the last step.
							userId = user;
						}
					}
				}
			}
			
			// finally use the user ID, and host to attempt to identify a valid community
			if ((commId == null) && (userId != null))
			{
				// Runs only when no earlier step matched and a user id is known.
				ICommunityFilter hostFilter = new CommunityHostFilter(host);	
				ICommunityFilter userFilter = new CommunityUserIdFilter(userId);
				CommunityInternal matchedCommunity = getMatchingCommunity(new ICommunityFilter[] {hostFilter, userFilter});

				if ( matchedCommunity != null )
				{
					commId = matchedCommunity.getId();
				}
			} 
		}		
		
		return commId;
	}
	
	/**
	 * Searches the Map of community configs and returns a matching community config based on the given
	 * community alias. 
	 * 
	 * @param commConfigMap A map of community configs.
	 * @param commAlias A community alias.
	 * @return A matching CommunityConfig or null if it does not exist within the map.
	 */
	private CommunityConfig checkConfigMap(HashMap<String, CommunityConfig> commConfigMap, String commAlias)
	{
		CommunityConfig commConfig = null;
		// A null map yields null. Keys are compared ignoring case, so if several keys differ only
		// in case, which one wins depends on HashMap iteration order.
		if (commConfigMap != null)
		{
			Iterator<String> iter = commConfigMap.keySet().iterator();
			if (iter.hasNext())
			{
				// keys are matched case-insensitively
				String tmp = null;
	            while(iter.hasNext())
	            {
	            	tmp = iter.next();
	            	if (tmp.equalsIgnoreCase(commAlias))
	            	{
	            		commConfig = commConfigMap.get(tmp);
	            		break;
	            	}
	            }
			}
		}
		
		return commConfig;
	}
	
	/**
	 * Filters the list of local communities and selects a matching community, if any, that meets the criteria defined by the ICommunityFilter list.
	 * 
	 * @param filters Array of CommunityFilters to be applied to the list of local communities.
	 * @return A matching community or null if one does not exist.
	 */
	private CommunityInternal getMatchingCommunity(ICommunityFilter[] filters)
	{
		CommunityInternal matchedCommunity = null;
	
		CommunityServiceInternal commMgr = CommunityUtil.getCommunityMgr();

		CommunityInternal[] matchedCommunities = commMgr.filterCommunities(filters);
		// An array is expected here, never null. When several communities match, the first in
		// filterCommunities' order is taken.
		if (matchedCommunities.length > 0)
		{
			matchedCommunity = matchedCommunities[0];
		}
		
		return matchedCommunity;
	}
	
	/**
	 * Get the existing CommunityConfigs.
	 * 
	 * @return The existing configured communities as a HashMap where the key is the community alias
	 * and the value is the CommunityConfig object.
	 */
	private HashMap<String, CommunityConfig> getExistingConfigMap()
	{
		// A fresh map is built on every call, keyed by alias. If communities share an alias, only
		// the last one iterated is kept.
		HashMap<String, CommunityConfig> configMap = new HashMap<String, CommunityConfig>();

		Collection<CommunityInternal> localCommunities = CommunityUtil.getAllCommunities();
		for(CommunityInternal comm : localCommunities)
		{
			CommunityConfig config = comm.getConfig();
			configMap.put(config.getAlias(), config);
		}
		return configMap;
	}
	
	/**
	 * Get the host name portion of a community alias which is assumed to be in the format <host_name>:<user_name>.
	 * 
	 * @return The host portion of the community alias.
	 */
	private String getHost(String commId)
	{
		// commId must contain ':'. Without it, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException. Only the first ':' splits, so "h:u:x" gives host "h".
		return commId.substring(0, commId.indexOf(':'));
	}
	
	/**
	 * Get the user name portion of a community alias which is assumed to be in the format <host_name>:<user_name>.
	 * 
	 * @return The username portion of the community alias.
	 */
	private String getUsername(String commId)
	{
		// Everything after the first ':' is returned, so "h:u:x" gives "u:x", and an alias ending
		// in ':' gives an empty string.
		return commId.substring(commId.indexOf(':') + 1);				
	}			
	
}
