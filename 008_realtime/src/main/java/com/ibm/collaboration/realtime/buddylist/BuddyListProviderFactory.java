package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;

/**
 * Represents an factory capable of generating a {@link BuddyListProvider}. A
 * BuddyListProviderFactory is accessible as a service from
 * {@link CommunityInternal}.
 */
public interface BuddyListProviderFactory {
    /**
     * Service type advertised by a BuddyListProviderFactory: {@value}
     */
    public final static String SVC_TYPE = BuddyListProviderFactory.class
            .getName();

    /**
     * Retrieves or creates a BuddyListProvider for the specified community.
     * 
     * @param community the community for which to retrieve the Buddy List
     *            provider
     * 
     * @return the Buddy List provider for the given community.
     */
    BuddyListProvider getBuddyListProvider(CommunityInternal community);
    
}
