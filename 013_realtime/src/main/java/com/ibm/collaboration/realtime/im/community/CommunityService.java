package com.ibm.collaboration.realtime.im.community;

import java.util.List;

/**
 * Provides a list of communities and services for the App.
 */
public interface CommunityService 
{
	/** Service type */
	public static final String SERVICE_TYPE = CommunityService.class.getName();
	
	/**
	 * Adds a CommunityListener to the service 
	 * 
	 * @param listener CommunityListener to register.
	 */
	public void addCommunityListener(CommunityListener listener);
	
	/**
	 * Get all communities in the system.
	 * 
	 * @return Communities in the system.
	 */
	public List<CommunityInternal> getAllCommunities();
	
	/**
	 * Get a community by given community id
	 * 
	 * @param commId The ID of a community.
	 * @return A community with ID matching <code>commId</code>, or <code>null</code> if there is no matching community.
	 */
	public Community getCommunity(String commId);
	
	/**
	 * Get a community ids by host. As it is allowed to have different configs with same host, as well server ids there could be more
	 * than one community for a host
	 * 
	 * @param host The host of a community.
	 * @return A community ids with host matching <code>host</code>, or an empty array if there is no matching community.
	 */
	public String [] getCommunityIdsByHost(String host);
	
	/**
	 * Get the default community.
	 * This is the community which the default service is using.
	 * 
	 * @return Default community or <code>null</code> if there is no default
	 * community.
	 */
	public Community getDefaultCommunity();
	
	/**
	 * Removes a CommunityListener from the service.
	 *  
	 * @param listener CommunityListener to delete.
	 */
	public void removeCommunityListener(CommunityListener listener);
}
