package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.util.List;

/**
 * This interface defines the callbacks a class must implement when 
 * managed community configuration is processed.
 *
 */
public interface ManagedCommunityConfigCallbackHandler {

    /** Indicates the processing of a reset action. */
    public boolean processingResetConfigAction(ManagedCommunityConfigInfo config);
    
    /** Notifies the successful reset of the community config */
    public void appliedResetConfigAction(ManagedCommunityConfigInfo config, CommunityConfig oldConfig);
    
    /**
     * Request to add this community whose config is provided
     * 
     * @param config community config info. to add
     * @return true indicates the manager may proceed, false otherwise
     */
    public boolean prepareToAddCommunity(ManagedCommunityConfigInfo config);

    /**
     * Request to update this community in the community manager
     * 
     * @param config community config info. to update
     * @param org community with matching ID.
     * @return true indicates the manager may proceed, false otherwise
     */
    public boolean prepareToUpdateCommunity(ManagedCommunityConfigInfo config, Community org);

    /**
     * Request to delete this community from the community manager
     * 
     * @param comm community to remove
     * @return true indicates the manager may proceed, false otherwise
     */
    public boolean prepareToDeleteCommunity(Community comm);

    /**
     * Notifies the successful addition of the community
     * @param comm community added
     */
    public void addedCommunity(Community comm);

    /**
     * Notifies the successful update of the community
     * @param newComm updated community
     * @param deltaKeys keys of the changed settings
     */
    public void updatedCommunity(Community newComm, List<String> deltaKeys);

    /**
     * Notifies the successful removal of the community
     * @param comm community removed
     */
    public void deletedCommunity(CommunityConfig comm);
    
    /**
     * Delete overlapping communities
     */
    public void deleteOverlappingCommunities();
 
    /**
     * Done with the config.
     */
    public void done ();

}
