package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.util.List;

/**
 * Adds creation, login and listener management to CommunityService. MULTI_COMMUNITY_STATUS_* are
 * 0, 1 and 2, and RESET_* are 1 and 2 for resetCommunities. The values overlap, so an int alone
 * does not say which group it belongs to. registerCommunityListener and
 * unregisterCommunityListener are overloaded for CommunityListener and ICommunityListener. Because
 * ICommunityListener extends CommunityListener, an argument whose static type is
 * ICommunityListener always selects the ICommunityListener overload, and implementers must handle
 * both. deleteAllCommunities cannot be undone.
 */
public interface CommunityServiceInternal extends CommunityService 
{
	/**
	 * Constant indicating that all communities are offline.
	 */
	public static final int MULTI_COMMUNITY_STATUS_OFFLINE = 0;
	
	/**
	 * Constant indicating that all communities are online.
	 */
	public static final int MULTI_COMMUNITY_STATUS_ONLINE = 1;
	
	/**
	 * Constant indicating that communities are in multiple states of connectivity.
	 */
	public static final int MULTI_COMMUNITY_STATUS_MIXED = 2;
	
	/**
	 * Reset communities connections only. Do not clear comm creds or attempt to 
	 * reprocess user account info for comm creds.
	 */
	public static final int RESET_COMMS_ONLY = 1;
	
	/**
	 * Reset communities connections and clear all comm creds. Always reprocess user account 
	 * info for comm creds.
	 */
	public static final int RESET_COMMS_AND_CREDS = 2;
	
	/**
	 * Logout of all communities.
	 */
	public void logoutAllCommunities();
	
	/**
	 * Login to all communities.
	 */
	public void loginAllCommunities();
	
	/**
	 * Reconnect to all communities.
	 */
	public void reconnectAllCommunities();
	
	/**
	 * Login to all communities that are configured to auto-start
	 */
	public void loginAutoStartCommunities();
	
	/**
	 * Get the communities that are logged in.
	 * 
	 * @return The logged in communities.
	 */
	public List<CommunityInternal> getLoggedInCommunities();
	
	/**
	 * Set the initial status before loading communities.
	 * 
	 * @param status Status code.
	 * @param statusMessage Message associated with status.
	 */
	public void setInitialStatus(String status, String statusMessage);
	
	/**
	 * Get the communities associated that are associated with the given
	 * server id.
	 * 
	 * @param serverId Server id.
	 * 
	 * @return Communities associated with the server id.
	 */
	public CommunityInternal[] getCommunitiesByServerId(String serverId);
	
	/**
	 * Get the community ids associated with the given community name. Multiple 
	 * communities with the same name are supported simultaneously 
	 * 
	 * @param name Name of the communities to get.
	 * 
	 * @return Ids of the communities associated with the name.
	 */
	public String[] getCommunityIdsByName(String name);
	/**
	 * Get the communities associated with the given community name. Multiple 
	 * communities with the same name are supported simultaneously 
	 * 
	 * @param name Name of the communities to get.
	 * 
	 * @return Communities associated with the name.
	 */
	public CommunityInternal[] getCommunitiesByName(String name);
	
	/**
	 * This method is only used by internal components (of the plugin) as it will cause
	 * the default community to get created if it doesn't already exist.
	 * 
	 * @return The default CommunityInternal object.
	 */
	public CommunityInternal getDefaultCommunityInternal();
	
	
	/**
	 * This method is only used by internal components (of the plugin) as it will cause
	 * the default community to get set to a community id.
	 * 
	 *  @param newId - The new community id to set the default community id to
	 */
	public void setDefaultCommunityId(String newId);
	
	/**
	 * Create a new community with given config.
	 * 
	 * @param config The community config.
	 * @return The new community created with given config.
	 * @exception CommunityException If an exception occurs.
	 */
	public CommunityInternal createCommunity(CommunityConfig config) 
	throws CommunityException;

	/**
	 * Get a community by given community id.
	 * 
	 * @param commId The ID of a community.
	 * @return A community with ID matching <code>commId</code>, or <code>null</code> if there is no matching community.
	 */
	public CommunityInternal getCommunityInternal(String commId);
	
	/**
	 * Get a list of communities for the given host.
	 * 
	 * @param host Host name of the communities to get.
	 * 
	 * @return Communities for the host.
	 */
	public CommunityInternal[] getCommunitiesByHost(String host);
	
	/**
	 * Filter communities based on filters passed in.
	 * 
	 * @param filters An array of community filters to apply to the communities.
	 * @return An array of communities matching <code>filters</code>, or an empty array if there is no matching communities.
	 */
	public CommunityInternal[] filterCommunities(ICommunityFilter[] filters);
		
	/**
	 * Update an existing community with given config
	 * 
	 * @param config The community config
	 * @return The updated community with given config
	 * @exception CommunityException If an exception occurs
	 */
	public CommunityInternal updateCommunity(CommunityConfig config) throws CommunityException;

	/**
	 * Delete a community with given config
	 * 
	 * @param config The community config
	 * @throws CommunityException If an exception occurs
	 */		
	public void deleteCommunity(CommunityConfig config) 
	throws CommunityException;
	

	/**
	 * Get the community provider with given provider id.
	 * 
	 * @param providerId The community provider.
	 * @throws CommunityException If an exception occurs.
	 */
	public ICommunityProvider getCommunityProvider(String providerId) 
	throws CommunityException;
	
	/**
	 * Get all community providers for the app.
	 * 
	 * @return list of communicty providers available.
	 */
	public List<ICommunityProvider> getCommunityProviders();
	
	/**
	 * Generate a community id for the given config.
	 * 
	 * @param config The community config.
	 * @return The generated community id.
	 */
	public String generateCommunityId(CommunityConfig config);
	
	/**
	 * Get the default community provider.
	 * @return Default community provider.
	 * @throws CommunityException If an exception occurs while fetching the default community provider.
	 */
	public ICommunityProvider getDefaultCommunityProvider() 
	throws CommunityException;
	
	/**
	 * Get the name of the default community host.
	 * @return Default community host name.
	 */
	public String getDefaultCommunityHost();		
	
	/**
	 * Register community listener.
	 * 
	 * @param listener CommunityListener to register.
	 */
	public void registerCommunityListener(CommunityListener listener);
	
	/**
	 * Unregister community listener.
	 * 
	 * @param listener CommunityListener to unregister.
	 */
	public void unregisterCommunityListener(CommunityListener listener);
	
	/**
	 * Registers an ICommunityListener to listen for community events.
	 * @param listener the ICommunityListener
	 */
	public void registerCommunityListener(ICommunityListener listener);
	
	/**
	 * Unregisters an ICommunityListener.
	 * 
	 * @param listener the ICommunityListener
	 */
	public void unregisterCommunityListener(ICommunityListener listener);
	
	/**
	 * When this method is called it will delete all existing communities.  Obviously
	 * caution should be exercised by the callers since this is irreversible (only way
	 * to recover will be to recreate the missing communities).
	 * @return Whether the communities were deleted.
	 */
	public boolean deleteAllCommunities();
	
	/**
	 * Like every interface member, this is implicitly public and abstract even without the
	 * modifier, so implementing classes must declare it public.
	 */
	void updateService(CommunityInternal comm, String oldId, String communityId);
	
	/**
	 * Return a boolean indicating whether the credentials have been loaded for all communities.
	 */
	public boolean loadedCommunityCredentials();
	
	/**
	 * Reset all community connections. Typically called when network connectivity is restored.
	 * 
	 * Note: based on the resetType passed, this may also result in new user account config
	 * retrieval in order to load/reload comm creds.
	 * 
	 * @param resetType - One of:
	 * 
	 * RESET_COMMS_ONLY
	 * RESET_COMMS_AND_CREDS
	 * 
	 */
	public void resetCommunities(int resetType);
}
